/*
 * Picks an unused path in the ReverseVideoBlack folder on external storage for a new file named
 * after the given one, with a numeric suffix before its extension. It lists the folder's names
 * that share the input's base name and extension. It then tries suffixes 0, 1, 2 and so on, and
 * returns the first name not already present.
 */
package black.video.reverse;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class FileUtils
{
	public static String getTargetFileName(String fileName)
	{
		File file = new File(fileName).getAbsoluteFile();
		
		final String fileBaseName = file.getName();
		
		File folder=new File(Environment.getExternalStorageDirectory()+"/ReverseVideoBlack").getAbsoluteFile();
		String[] fileNames = folder.list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
								
				// The name is split at its last dot, so the input must contain one. For "clip.mp4"
				// this keeps names that start with "clip" and end with ".mp4".
				return filename != null && filename.startsWith(fileBaseName.substring(0,fileBaseName.lastIndexOf(".")))
						&& filename.endsWith(fileBaseName.substring(fileBaseName.lastIndexOf(".")));
			}
		});

		List<String> fileList = Arrays.asList(fileNames);

		// With clip-0.mp4 and clip-1.mp4 present, i reaches 2 and the result is the folder path
		// plus "clip-2.mp4". The loop ends because the listed names are finite.
		for (int i = 0;; i++) 
		{
			String targetFileName = fileBaseName.substring(0,fileBaseName.lastIndexOf(".")) + "-" + 
									String.format("%d", i) + 
									fileBaseName.substring(fileBaseName.lastIndexOf("."));
			if (!fileList.contains(targetFileName))
			{
				return new File(Environment.getExternalStorageDirectory()+"/ReverseVideoBlack", targetFileName).getAbsolutePath();
			}
		}
	}
}
