/*
 * Empties the app's cache directory, the directory itself included, by walking it breadth-first
 * with a queue instead of recursion, and stops early once the task is cancelled. Exceptions during
 * the walk are only logged and leave the error code unset.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;

public final class ClearCacheTask extends AbstractTask {

    public ClearCacheTask(Context ctx, TaskFinishCallback callback){
        super(ctx, callback);
    }

    /**
     * @see unnamed.AbstractTask#work()
     */
    @Override
    public final void work() {
        final File cacheDir = appContext.getCacheDir();
        if (cacheDir == null){
            return;
        }
        final String path = cacheDir.getAbsolutePath();
        if (path == null || path.length() <= 0){
            Log.e("ClearCacheTask", "Invalid param. path: " + path);
            return;
        }

        try{
            // 遍历所有目录
            final LinkedList dirList = new LinkedList();
            dirList.addLast(new File(path));

            Log.d("ClearCacheTask", "deleteDir " + path);

            // Cancellation is checked once per queued entry, so a cancel takes effect between
            // entries.
            while (dirList.size() > 0 && !isCancelled()) {
                final File dirTmp = (File) dirList.removeFirst();
                if (dirTmp == null || !dirTmp.exists()) {
                    continue;
                }

                if(!dirTmp.isDirectory()){
                    Log.d("ClearCacheTask", "delete " + dirTmp.getAbsolutePath());
                    dirTmp.delete();
                    continue;
                }

                final File[] files = dirTmp.listFiles();
                if (files == null || files.length <= 0) {
                    Log.d("ClearCacheTask", "delete " + dirTmp.getAbsolutePath());
                    dirTmp.delete();
                    continue;
                }

                // A directory with entries goes back into the queue behind its own children. Its
                // files are deleted now and its subdirectories are queued, so it is visited again
                // until listFiles finds it empty and the check above deletes it.
                dirList.addLast(dirTmp);
                
                for (int i = 0; i < files.length; i++) {
                    final File temp = files[i];
                    if (!temp.isDirectory()) {
                        Log.d("ClearCacheTask", "delete " + temp.getAbsolutePath());
                        temp.delete();
                    } else {
                        dirList.addLast(temp);
                    }
                }
            }
        }
        catch(Exception ex){
            Log.e("ClearCacheTask", "Exception", ex);
        }
    }
}
