/*
 * Runs on the UI thread to mark a row's quantity request finished; the rebind then hides that
 * row's progress loader.
 */
package app.adapters;

class ClearItemProgress implements Runnable {
    final ItemCartCallback callback;

    ClearItemProgress(ItemCartCallback itemCartCallback) {
        this.callback = itemCartCallback;
    }

    @Override
    public void run() {
        this.callback.adapter.products.get(this.callback.position).put("itemprogress", "false");
        this.callback.adapter.notifyDataSetChanged();
    }
}
