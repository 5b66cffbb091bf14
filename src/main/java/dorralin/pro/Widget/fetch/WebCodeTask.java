/*
 * Thread base that loads one web page through a WebLoader and routes the result back over
 * EventBus. The constructor registers the task and builds its loader; run calls onExecute on the
 * new thread, and page events arrive on the main thread at onSuccess or onFailure. cancel
 * unregisters and interrupts, so subclasses call it when finished.
 */
package dorralin.pro.Widget.fetch;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public abstract class WebCodeTask  extends Thread {

    private WebLoader requester;

    public WebCodeTask(Context ctx) {
        EventBus.getDefault().register(this);
        // The loader receives this task, whose identity the event handlers compare with each
        // event's tag.
        requester = new WebLoader(this, ctx);
    }

    protected abstract void onExecute(WebLoader requester);

    protected abstract void onFailure(PageErrorEvent e);

    protected abstract void onSuccess(PageEvent e);

    // Events are posted for every task; only react to the ones addressed to this task.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent e) {
        if (e.getTag() != this) return;
        onFailure(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent e) {
        if (e.getTag() != this) return;
        onSuccess(e);
    }

    @Override
    public void run() {
        super.run();

        onExecute(requester);
    }

    public void cancel() {
        EventBus.getDefault().unregister(this);
        interrupt();
    }
}
