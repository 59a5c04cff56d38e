/*
 * Puts each subclass's own layout inside a shared toolbar layout and uses the activity's manifest
 * label as the toolbar title. Subclasses supply only the content layout id. onCreate inflates that
 * layout into the content frame and installs the toolbar as the support action bar, and after that
 * getToolbar returns it.
 */
package ru.briredor.client.activities.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import ru.briredor.client.R;
import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.uitools.presenter.activity.PresentableAppCompatActivity;

public abstract class ToolBarActivity extends PresentableAppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar_activity);

        FrameLayout layoutActivityContent = (FrameLayout) findViewById(R.id.frame_activity_content);
        getLayoutInflater().inflate(getLayoutId(), layoutActivityContent);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        // The title starts empty and stays empty when the component lookup fails, so the toolbar
        // is still set up and only a warning is logged.
        String label = "";
        try {
            label = getResources().getString(getPackageManager().getActivityInfo(getComponentName(), 0).labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            ALog.warn(e);
        }

        toolbar.setTitle(label);
        toolbar.setTitleTextColor(getResources().getColor(R.color.mbc_text_1));
        setSupportActionBar(toolbar);
    }

    /**
     * This is called from onCreate, so a subclass's value must not depend on fields that its own
     * onCreate sets after calling super.
     */
    protected abstract int getLayoutId();

    protected Toolbar getToolbar() {
        return toolbar;
    }
}
