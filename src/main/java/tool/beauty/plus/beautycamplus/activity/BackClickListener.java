/*
 * Click handler that closes the MyCreationActivity it was given, calling finish on it whenever its
 * view is clicked.
 */
package tool.beauty.plus.beautycamplus.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private MyCreationActivity creationActivity;

    BackClickListener(MyCreationActivity myCreationActivity) {
        this.creationActivity = myCreationActivity;
    }

    @Override
    public final void onClick(View view) {
        this.creationActivity.finish();
    }
}
