/*
 * Holds one audio file's display name, path, duration and size as display text, list position,
 * selection flag and album id; SelectAudio builds these and AudioAdapter reads them.
 */
package com.welrira.audiofile;

public class AudioData {
    public String Audioname,Audiopath,ADuration,ASize;
    public int Aposition;
    public boolean AChecked = false;
    /**
     * Boxed, so it can hold null, but AudioAdapter unboxes it for the album-art URI, which throws
     * on null.
     */
    public Long album_id;
    public AudioData(String name, String path, String ADuration,String ASize, int position, boolean checked, Long album_id) {
        Audioname =name;
        Audiopath =path;
        this.ADuration =ADuration;
        this.ASize =ASize;
        Aposition =position;
        AChecked =checked;
        this.album_id = album_id;

    }
    public String getAudioName()
    {
        return this.Audioname;
    }
    public String getAudioPath()
    {
        return this.Audiopath;
    }
    public String getDuration()
    {
        return this.ADuration;
    }
    public String getSize()
    {
        return this.ASize;
    }
    public int getPosition()
    {
        return this.Aposition;
    }
    public boolean isSelected() {
        return AChecked;
    }

    public void setSelected(boolean selected) {
        AChecked = selected;
    }
    public Long getAlbumid(){
        return album_id;
    }
}
