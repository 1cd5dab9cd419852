package unnamed;

import com.abc.luzmoto.RecyclerViewBarraIndices;

/**
 * Redraws the index bar; once the touch has ended (no selected section) the bubble is no longer
 * drawn.
 */
public class BubbleHideTask implements Runnable {

    public final RecyclerViewBarraIndices view;

    public BubbleHideTask(RecyclerViewBarraIndices view) {
        this.view = view;
    }

    /**
     * Only redraws; the view's own drawing decides whether the bubble still shows.
     */
    @Override public final void run() {
        view.invalidate();
    }
}
