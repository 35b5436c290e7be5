/*
 * Fills the bound fields of an AboutActivity. The constructor looks up three views by id under the
 * given root and reads three strings from that root's resources. unbind later drops the view
 * references.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nz.ac.talretix.gpsapp.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // These are required lookups: each throws if the id is absent from the layout or the view is
    // not of the given type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebsiteLink = Utils.findRequiredViewAsType(source, R.id.website_link, "field 'mWebsiteLink'", TextView.class);
    target.mAboutDescription = Utils.findRequiredViewAsType(source, R.id.about_description, "field 'mAboutDescription'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mToolbarTitle = res.getString(R.string.about_toolbar);
    target.mAboutBody = res.getString(R.string.about_body);
    target.mWebsiteUrl = res.getString(R.string.website_link);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws, since the first one cleared target. Only the views are nulled below;
    // the string fields keep their values.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mWebsiteLink = null;
    target.mAboutDescription = null;
  }
}
