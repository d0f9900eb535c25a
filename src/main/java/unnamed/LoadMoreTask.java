/*
 * Requests the next book page by image upload when the keyword is empty and an image URI is set,
 * otherwise by keyword, then allows further loads.
 */
package unnamed;

final class LoadMoreTask implements Runnable
{
    private BookListScrollListener owner;
    
    LoadMoreTask(BookListScrollListener paramScrollListener)
    {
        owner = paramScrollListener;
    }
    
    @Override
    public final void run()
    {
        if((owner.bookView.keyword.equals("")) && (owner.bookView.imageUri != null) )
            owner.bookView.uploadImage(owner.bookView.imageUri);
        else
            owner.bookView.searchByKeyword(owner.bookView.keyword);
        owner.loadingFinished = true;
    }
}
