/*
 * Subclasses supply the layout and the answers about toolbar and parent, and onCreate asks for
 * them in a fixed order. The layout goes in before the toolbar is looked up. onOptionsItemSelected
 * turns an Up press into a start of the first class in the parent array. ParentNavigator keeps no
 * state and reads that same array, so a subclass that uses it shows the Up arrow only when Up can
 * succeed.
 */
package com.dalletia.uut190418;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's layout and its toolbar, and leads Up to the
 * screen's parent.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the toolbar lookup below, which finds nothing until the layout is
        // set.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The action bar is non-null here because setSupportActionBar has just installed one;
            // Up shows only when isParentReachable is true.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        // This is null when no toolbar was installed and the theme gives no action bar; the title
        // is then dropped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            try {
                Intent parentIntent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                // CLEAR_TOP reuses a parent already in the back stack and removes the screens
                // above it, instead of stacking a new copy.
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentIntent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                // No parent to go to.
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /*
     * Decides whether a screen's parent, the first class its parent class names array names,
     * can be opened.
     */
    public static class ParentNavigator {
        public boolean isReachable(AndromoActivity activity, String style) {
            String[] classNames = activity.getParentClassNamesArray();
            try {
                // An empty array gives false before any indexing, and a name whose class cannot be
                // loaded gives false through the catch.
                return classNames.length > 0 && Class.forName(classNames[0]) != null;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }
}
