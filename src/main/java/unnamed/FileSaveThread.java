/*
 * Writes a byte array to the path held in url on its own thread once start() is called, passing
 * both to FileStore.saveFile and discarding its result.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class FileSaveThread extends Thread {
    private String url;
    private byte[] data;
  
  public FileSaveThread(MyPanguPictureActivity activity,String url,byte[] bytes){
      this.url = url;
      data = bytes;
  }
  @Override
  public final void run() {
      FileStore.saveFile(url, data); 
  }
}
