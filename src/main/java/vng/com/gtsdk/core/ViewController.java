/*
 * Base for SDK screens that own a single View. Both constructors build the view and then call
 * setupLocalizable, which subclasses must override. The remaining methods are no-op lifecycle
 * hooks.
 */
package vng.com.gtsdk.core;

import android.content.Intent;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

public class ViewController {

    public boolean allowBackButton = false;
    protected View view;

    public ViewController() {
        view = new View(Utils.getContext());
        setupLocalizable();
    }

    public ViewController(int layoutID) {
        this.view = Utils.createView(layoutID);
        setupLocalizable();
    }

    /**
     * This runs from the constructor, so an override executes before the subclass's own field
     * initializers have run.
     */
    protected void setupLocalizable() {
        // Subclasses must override this
        Utils.throwException(new Exception("This method need be override!!!"));
    }

    public void onResume() {

    }

    /**
     * Returns false by default, meaning the screen does not consume the back press.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public View getView() {
        return this.view;
    }

    public void setView(View v) {
        this.view = v;
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


}
