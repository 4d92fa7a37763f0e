/*
 * Base for the login handlers that run a GGID sign-in and turn its result into a UserInfo. A
 * concrete handler is created by a builder subclass. The builder's build method calls the
 * handler's builder constructor through reflection, and that constructor copies the login type,
 * permissions, configuration and both listeners into the handler. login() shows the loading
 * indicator and hands the shared OAuthCompleteListener to the subclass's login(listener). On
 * success that listener builds a GGIDAuthInfo, gets a UserInfo from createUserInfo (which
 * subclasses extend) and passes it to GGIDPlatform.getProfile; on error it sends one prefixed
 * message to whichever listeners are set.
 */
package vng.com.gtsdk.gtggidkit.handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import vn.com.quadeno.gg.ggsigninsdk.AuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;
import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult;

import vng.com.gtsdk.core.analytic.EventName;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.GGIDAuthInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtggidkit.social.GGIDPlatform;
import vng.com.gtsdk.gtloginkit.R;
import vng.com.gtsdk.platform.IPlatformLoginHandler;

/**
 * A is the SDK configuration type passed to authentication, and B is the builder type whose fields
 * the constructor reads; the recursive bounds tie each handler to its own builder.
 */
public abstract class AGGIDLoginHandler<A extends AuthConfiguration, B extends AGGIDLoginHandler.AGGLoginBuilder<A, ? extends AGGIDLoginHandler<A, B>>> implements IPlatformLoginHandler {
    /**
     * Copied into every UserInfo this handler creates; only the value 10 makes the success path
     * keep the sign-in method.
     */
    protected int loginType;
    protected String[] permission;
    protected A configuration;
    protected SocialListener<HashMap<String, Object>> socialListener;
    protected LoginListener loginListener;
    /**
     * Shared callback handed to the subclass login; it reads loginType and both listeners when it
     * fires, not when it is created.
     */
    protected OAuthCompleteListener listener = new OAuthCompleteListener() {
        @Override
        public void onSuccess(AuthenticationResult authenticationResult) {

            HashMap<String, String> metadata = new HashMap<>();
            // user_id defaults to an empty string so the event always carries the key; it is
            // overwritten only when the result has a non-null user id.
            metadata.put("user_id", "");

            if (authenticationResult.getUserId() != null) {
                metadata.put("user_id", authenticationResult.getUserId());
            }
            GTAnalytics.getInstance().ggidCustomEvent(EventName.RECEIVE_SUCCESS_RESPONSE.eventName(), metadata);

            // Only the GGID login type (10) carries the sign-in method
            String method = null;
            if (loginType == 10) {
                method = authenticationResult.getSignInMethod();
            }

            GGIDAuthInfo ggAuthInfo = new GGIDAuthInfo(authenticationResult.getAccessToken(), authenticationResult.getTokenType(), authenticationResult.getRefreshToken(), authenticationResult.getSocialId(), authenticationResult.getSocialAccessToken(), method);
            // The loading indicator stays up here; GGIDPlatform.getProfile dismisses it when the
            // profile request finishes and then notifies both listeners.
            GGIDPlatform.getInstance().getProfile(createUserInfo(ggAuthInfo), loginListener, socialListener);
        }

        @Override
        public void onError(String errorCode, String message) {
            // Dismisses the indicator shown by login(), since no profile request follows an error.
            Utils.dismissLoading();
            GTAnalytics.getInstance().ggidCustomEvent(EventName.RECEIVE_FAILURE_RESPONSE.eventName(), new HashMap<String, String>());

            ErrorCode errorType = ErrorCode.toErrorCode(errorCode);
            String msg = errorType.getErrorCodeWithPrefix(message);
            // A user cancellation is reported with the cancel-login code and a localized skip
            // message that names the login type, replacing the SDK's message.
            if (errorType == ErrorCode.USER_CANCEL) {
                msg = ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.skipLoginMessage, UserInfo.stringTypeName(loginType)));
            }

            // Either listener may be null; each one that is set gets the same message.
            if (loginListener != null) {
                loginListener.onFail(new Error(msg));
            }

            if (socialListener != null) {
                socialListener.onFail(msg);
            }
        }
    };

    /**
     * Called by AGGLoginBuilder.build through reflection with the builder itself; subclasses call
     * it first and then copy their own builder fields.
     */
    protected AGGIDLoginHandler(B builder) {
        loginType = builder.loginType;
        permission = builder.permission;
        configuration = builder.configuration;
        socialListener = builder.socialListener;
        loginListener = builder.loginListener;
    }

    public void login() {
        // Loading shown here is dismissed by the shared listener on error and by the profile
        // request otherwise.
        Utils.showLoading();
        login(listener);
    }

    public abstract void login(OAuthCompleteListener listener);

    /**
     * The base UserInfo holds only the type and GGID tokens; subclasses add provider-specific
     * fields on top of it.
     */
    protected UserInfo createUserInfo(GGIDAuthInfo ggAuthInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.type = loginType;
        userInfo.ggAuthInfo = ggAuthInfo;
        return userInfo;
    }

    /**
     * Setters return this for chaining but are typed as the base builder, so subclass-specific
     * setters must come before base setters in a chain.
     */
    public static class AGGLoginBuilder<A extends AuthConfiguration, H extends AGGIDLoginHandler<A, ? extends AGGLoginBuilder<A, H>>> {
        protected int loginType;
        protected String[] permission;
        protected A configuration;
        protected SocialListener<HashMap<String, Object>> socialListener;
        protected LoginListener loginListener;

        public AGGLoginBuilder<A, H> setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public AGGLoginBuilder<A, H> setPermission(String[] permission) {
            this.permission = permission;
            return this;
        }

        public AGGLoginBuilder<A, H> setAuthConfiguration(A configuration) {
            this.configuration = configuration;
            return this;
        }

        public AGGLoginBuilder<A, H> setListener(SocialListener<HashMap<String, Object>> listener) {
            this.socialListener = listener;
            return this;
        }

        public AGGLoginBuilder<A, H> setListener(LoginListener listener) {
            this.loginListener = listener;
            return this;
        }

        // Instantiates the handler through its (non-public) builder constructor
        @SuppressWarnings("unchecked")
        public H build(Class<H> tClass) {
            try {
                // Takes the first declared constructor, so a handler class is expected to declare
                // a single constructor that takes its builder; setAccessible lets the protected
                // constructor be called.
                Constructor<?> constructor = tClass.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                return (H) constructor.newInstance(this);
            } catch (IllegalAccessException e) {
                // Reflection failures are rethrown unchecked, so callers of build see a
                // RuntimeException wrapping the cause.
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
