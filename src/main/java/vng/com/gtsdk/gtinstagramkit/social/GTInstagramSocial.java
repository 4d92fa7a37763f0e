/*
 * Shares a photo to the Instagram feed or story through Android share intents; login and logout do
 * nothing. The public static entry points look up the registered module in GTSocialManager, record
 * the caller's activity in Utils, wait for MainActivity to be ready and then call the private
 * instance method. That method checks that the Instagram package is installed before starting the
 * share. Success is reported as soon as the share screen is launched, not when the user finishes
 * posting, and the SDK is closed on both outcomes.
 */
package vng.com.gtsdk.gtinstagramkit.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtinstagramkit.R;

public class GTInstagramSocial extends SocialModule
{
    public GTInstagramSocial(Application application, JSONObject params) {
        // Nothing to do
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> listener) {
        // DO NOT SUPPORT
    }

    @Override
    public void logout() {
        // DO NOT SUPPORT
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Nothing to do
    }

    public static void sharePhotoToFeed(final Activity act, final Uri imageURI, final SocialListener<String> listener)
    {
        // When the module is not registered, doNotSupportModule is called instead and the listener
        // is never invoked.
        final SocialModule social = GTSocialManager.getModule(GTInstagramSocial.class);
        if(social != null) {
            // Set before show so that Utils.getActivity, used by the private method and
            // isPackageInstalled, resolves to this activity.
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTInstagramSocial igSocial = (GTInstagramSocial)social;
                    igSocial.sharePhotoToFeed(imageURI, listener);
                }
            });
        } else {
            SocialModule.doNotSupportModule(GTInstagramSocial.class);
        }
    }

    public static void sharePhotoToStory(final Activity act, final Uri imageURI, final SocialListener<String> listener)
    {
        final SocialModule social = GTSocialManager.getModule(GTInstagramSocial.class);
        if(social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTInstagramSocial igSocial = (GTInstagramSocial)social;
                    igSocial.sharePhotoToStory(imageURI, listener);
                }
            });
        } else {
            SocialModule.doNotSupportModule(GTInstagramSocial.class);
        }
    }

    private void sharePhotoToFeed(Uri imageURI, SocialListener<String> listener) {
        GTSDK.shared.showHub();
        if (isPackageInstalled("com.instagram.android")) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageURI);
            Utils.getActivity().startActivity(Intent.createChooser(share, "Share to"));

            // The empty string only signals that the chooser was launched.
            listener.onSuccess("");
            GTSDK.shared.close();
        } else {
            listener.onFail(Utils.getString(R.string.instagramInstallMessage));
            GTSDK.shared.close();
        }
    }

    private void sharePhotoToStory(Uri imageURI, SocialListener<String> listener) {
        GTSDK.shared.showHub();
        if(isPackageInstalled("com.instagram.android"))
        {
            Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
            targetedShareIntent.setType("image/*");
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
            // Unlike the feed share, this intent is bound to the Instagram package and is also
            // passed as the chooser's initial intent.
            targetedShareIntent.setPackage("com.instagram.android");

            Intent chooserIntent = Intent.createChooser(targetedShareIntent, "Share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntent);
            Utils.getActivity().startActivity(chooserIntent);

            listener.onSuccess("");
            GTSDK.shared.close();
        }
        else {
            listener.onFail(Utils.getString(R.string.instagramInstallMessage));
            GTSDK.shared.close();
        }
    }

    private boolean isPackageInstalled(String targetPackage) {
        PackageManager packageManager = Utils.getActivity().getPackageManager();
        try
        {
            // getPackageInfo throws NameNotFoundException for an absent package, which leads to
            // the false return; the returned info is not used.
            packageManager.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {}

        return false;
    }
}
