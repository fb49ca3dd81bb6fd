/*
 * A Handler that keeps its listener only through a WeakReference, so queued messages do not keep
 * the listener reachable; each message is forwarded if the listener still exists and dropped
 * otherwise.
 */
package optional.emoticon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler{

  WeakReference<MessageListener> listener;

  /**
   * Uses the Handler constructor bound to the calling thread's looper.
   */
  public WeakHandler(MessageListener listener) {
    this.listener = new WeakReference<WeakHandler.MessageListener>(listener);
  }

  public WeakHandler(Looper looper, MessageListener listener) {
    super(looper);
    this.listener = new WeakReference<WeakHandler.MessageListener>(listener);
  }

  @Override
  public void handleMessage(Message msg) {
    MessageListener messageListener = listener.get();
    if(messageListener != null && msg != null){
      messageListener.onMessage(msg);
    }
  }

  public interface MessageListener{
    void onMessage(Message message);
  }
}
