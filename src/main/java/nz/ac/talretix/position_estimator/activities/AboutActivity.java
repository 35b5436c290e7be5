/*
 * Shows an about screen with a toolbar carrying a back arrow, a description and a website link.
 * The description and link are built from HTML string resources and their links can be tapped.
 * onCreate inflates the layout, binds the annotated views and strings, then runs the three setup
 * steps. The back arrow is handled in onOptionsItemSelected, which closes the screen.
 */
package nz.ac.talretix.position_estimator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import nz.ac.talretix.gpsapp.R;

public class AboutActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.website_link)
    TextView mWebsiteLink;
    @BindView(R.id.about_description)
    TextView mAboutDescription;
    @BindString(R.string.about_toolbar)
    String mToolbarTitle;
    @BindString(R.string.about_body)
    String mAboutBody;
    @BindString(R.string.website_link)
    String mWebsiteUrl;

    private void setupToolbar() {
        mToolbar.setTitle(mToolbarTitle);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(mToolbar);
    }
    private void setupAboutDescription() {
        mAboutDescription.setClickable(true);
        // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps;
        // without it they render but do nothing when touched.
        mAboutDescription.setMovementMethod(LinkMovementMethod.getInstance());
        mAboutDescription.setText(Html.fromHtml(mAboutBody));
    }
    private void setupWebsiteLink() {
        mWebsiteLink.setClickable(true);
        mWebsiteLink.setMovementMethod(LinkMovementMethod.getInstance());
        mWebsiteLink.setText(Html.fromHtml(mWebsiteUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. It must also come before the setup calls, which read the bound fields.
        ButterKnife.bind(this);
        setupToolbar();
        setupAboutDescription();
        setupWebsiteLink();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        // True is returned for every item, including ids not matched above.
        return true;
    }
}
