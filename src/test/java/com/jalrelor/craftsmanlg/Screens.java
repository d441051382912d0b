package com.jalrelor.craftsmanlg;

import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.model.AccessTokenResponse;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandInServer;

/** Test helpers: run the main looper, follow the app from screen to screen, read and shoot a screen. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until cond holds (network replies are posted to it), at most timeoutMs. */
    static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as LoginActivity does for an active account: tokens stored, devices fetched and saved. */
    static void signIn(String email, String password) {
        final Utility utility = new Utility(RuntimeEnvironment.getApplication());
        final ApiClient api = ApiClient.getDefaultInstance();
        final boolean[] done = new boolean[1];
        api.loginUser(email, password, new Callback<AccessTokenResponse>() {
            @Override
            public void onResponse(Call<AccessTokenResponse> call, Response<AccessTokenResponse> response) {
                utility.setAccessToken(response.body().getAccessToken());
                utility.setRefreshToken(response.body().getRefreshToken());
                utility.setLogin(true);
                utility.setAccountStatus(true);
                api.setAccessToken(response.body().getAccessToken());
                api.getDevices(new Callback<List<DeviceResponse>>() {
                    @Override
                    public void onResponse(Call<List<DeviceResponse>> call, Response<List<DeviceResponse>> response) {
                        new RealmOperations().saveDevices(response.body());
                        utility.setHasDevice(!response.body().isEmpty());
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(Call<List<DeviceResponse>> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(Call<AccessTokenResponse> call, Throwable t) {
            }
        });
        idleUntil(() -> done[0], 10_000);
        if (!done[0]) {
            throw new AssertionError("sign-in of " + email + " failed");
        }
    }

    /** Signs in as the sign-in page does, through SSOActivity's bridge (session, tokens, devices), and opens the screen it lands on. */
    static Activity ssoSignIn(String email, String password) throws Exception {
        Activity sso = Robolectric.buildActivity(SSOActivity.class).setup().get();
        Object bridge = shadowOf((WebView) sso.findViewById(R.id.ssoWebView)).getJavascriptInterface("Android");
        bridge.getClass().getMethod("tokenReturn", String.class).invoke(bridge, StandInServer.authenticateReply(email, password));
        return follow(sso, 10_000);
    }

    /** Applies f, under the server's lock, to the stand-in's tokens (token -> kind, email, session id), held by its system class loader copy. */
    static <T> T serverTokens(Function<Map<String, String[]>, T> f) throws ClassNotFoundException {
        Class<?> home = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        synchronized (home) {
            return f.apply(ReflectionHelpers.getStaticField(home, "tokens"));
        }
    }

    /** Waits, without running the main looper (where the app gets its replies), until the stand-in holds count tokens. */
    static void awaitTokens(int count) throws Exception {
        for (int i = 0; i < 1000 && serverTokens(Map::size) < count; i++) Thread.sleep(10);
    }

    /** The next activity that from started, or null. */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for from to start an activity and starts it the way the system would. */
    static Activity follow(Activity from, long timeoutMs) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = next(from)) != null, timeoutMs);
        if (started[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(started[0]);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Clicks the view of a that shows the string label; fails if there is none. */
    static void click(Activity a, int label) {
        if (!click(a.getWindow().getDecorView(), a.getString(label))) {
            throw new AssertionError("no view shows " + a.getString(label));
        }
    }

    /** Whether a shake (AnimationUtility.shake: an animator moving v sideways) is running on v. */
    static boolean shaken(View v) {
        Object handler = ReflectionHelpers.callStaticMethod(AnimationHandler.class, "getInstance");
        for (Object a : (List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")) {
            if (a instanceof ObjectAnimator && ((ObjectAnimator) a).getTarget() == v
                    && "translationX".equals(((ObjectAnimator) a).getPropertyName())) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the first visible view under root whose text is text (buttons without an id); false if none. */
    static boolean click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/name.png (needs native graphics). */
    static File shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
