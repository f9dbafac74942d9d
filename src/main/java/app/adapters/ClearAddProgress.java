/*
 * Runs on the UI thread to mark a row's add request finished and rebind, which hides the
 * ADD-button animation.
 */
package app.adapters;

class ClearAddProgress implements Runnable {
    final AddCartCallback callback;

    ClearAddProgress(AddCartCallback addCartCallback) {
        this.callback = addCartCallback;
    }

    @Override
    public void run() {
        this.callback.adapter.products.get(this.callback.position).put("addprogress", "false");
        this.callback.adapter.notifyDataSetChanged();
    }
}
