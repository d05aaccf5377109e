package app.image.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

/**
 * An empty {@link Target} implementation to make implementing only some subset of methods on
 * target easier.
 *
 * @param <Z> The type of resource that will be received by the target.
 */
public abstract class BaseTarget<Z> implements Target<Z> {
  /**
   * Null until setRequest is called; the last request set is the one returned.
   */
  private Request request;

  @Override
  public void setRequest(Request request) {
    this.request = request;
  }

  @Override
  public Request getRequest() {
    return request;
  }

  /**
   * The lifecycle and load callbacks below do nothing, so subclasses override only the ones they
   * need.
   */
  @Override
  public void onStart() {
    // Do nothing.
  }

  @Override
  public void onStop() {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }

  @Override
  public void onLoadStarted(Drawable placeholder) {
    // Do nothing.
  }

  @Override
  public void onLoadFailed(Exception e, Drawable errorDrawable) {
    // Do nothing.
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    // Do nothing.
  }
}
