// Stand-in for the support library's Fragment under the names this app was compiled against:
// each letter hands on to the framework's android.app.Fragment member.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

/**
 * This stub extends the framework Fragment, unlike the support library's Fragment, which stands
 * alone.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle bundle) {
        c(bundle);
    }

    @Override
    public void onResume() {
        N();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return b(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return a(item);
    }

    public void c(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void N() {
        super.onResume();
    }

    public boolean b(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean a(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    public final Context j() {
        return getContext();
    }

    public final Activity d() {
        return getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void f(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void a(View view) {
        registerForContextMenu(view);
    }
}
