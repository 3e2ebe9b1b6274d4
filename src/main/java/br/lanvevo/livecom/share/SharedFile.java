/*
 * Carries a shared file reference or shared text, with flags marking it as a file or a video.
 */
package br.lanvevo.livecom.share;

public class SharedFile {
    public String shareFile;
    public String sharedText;
    public boolean isArquivo;
    public boolean isVideo;
}
