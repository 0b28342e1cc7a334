/*
 * Runs the whole app once to look at it rather than to assert. It starts the local server, builds
 * MainActivity through its lifecycle, delivers the services it starts and waits for sign-in, then
 * shows each page in turn and prints its texts. texts walks a view tree and prints text views,
 * hints, content descriptions and web view URLs. For a Compose host it renders frames, prints the
 * semantics texts through semantics and writes a PNG under target/screens. The activity, the
 * delivered services and the server are then torn down in that order.
 */
package com.garlaren.together;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.compose.ui.ImageComposeScene;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwner;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): the server stand-in on 127.0.0.1, then the app in Robolectric, its host:
 * the Application, MainActivity through its lifecycle, the services it starts delivered as a
 * device would, signed in to the stand-in. Prints what each page shows and writes the Compose
 * page to target/screens/. Left out of the normal test run; run with mvn -B -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Headings printed for pages 0 to 4, in page index order.
     */
    static final String[] NAMES = {"Касание", "Чаты", "Разговор", "Игры", "График дня"};

    @Test public void start() throws Exception {
        System.out.println("Сервер-заглушка: " + TogetherTest.startServer());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        TogetherService service = TogetherTest.deliver();
        // Sign-in is done once the service state holds a personal code.
        TogetherTest.until(() -> !service.state.optString("code").isEmpty());
        System.out.println("Вход выполнен, личный код " + service.state.optString("code") + ", имя " + service.state.optString("name"));
        // The directory must exist before texts writes the PNGs.
        new File("target/screens").mkdirs();
        for (int i = 0; i < NAMES.length; i++) {
            // Each page is shown, the service starts it causes are delivered, and the looper runs
            // 500 ms before the page is read.
            a.showPage(i);
            TogetherTest.deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("\n== Страница " + i + ": " + NAMES[i]);
            StringBuilder out = new StringBuilder();
            texts(a.pages[i], out, i);
            System.out.print(out);
        }
        StringBuilder bar = new StringBuilder();
        // The bottom bar is passed page -1, so a Compose host inside it would be written as
        // page-1.png.
        texts(a.nav, bar, -1);
        System.out.println("\n== Нижняя панель\n" + bar);
        // Destroys the activity first, then each delivered service, then stops the server.
        controller.pause().stop().destroy();
        for (var s : TogetherTest.services) s.destroy();
        TogetherTest.server.stop();
    }

    /** Visible texts of a view tree; a Compose host prints its semantics texts and its PNG. */
    static void texts(View view, StringBuilder out, int page) throws Exception {
        // A hidden view is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) return;
        ImageComposeScene scene = scene(view);
        if (scene != null) {
            // Thirty 50 ms looper steps, each followed by a frame stamped with uptime in
            // nanoseconds, let composition and layout settle before reading.
            for (int t = 1; t <= 30; t++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); scene.render(SystemClock.uptimeMillis() * 1_000_000); }
            // The unmerged tree is read, so each node's own texts are printed.
            for (SemanticsOwner owner : scene.getSemanticsOwners()) semantics(owner.getUnmergedRootSemanticsNode(), out);
            File png = new File("target/screens/page" + page + ".png");
            // One more frame is encoded as PNG and written for the page, replacing an earlier
            // run's file.
            Files.write(png.toPath(), scene.render(SystemClock.uptimeMillis() * 1_000_000).encodeToData(org.jetbrains.skia.EncodedImageFormat.PNG, 100, 6).getBytes());
            out.append("  (снимок: ").append(png).append(")\n");
            // A Compose host's child views are not walked.
            return;
        }
        // At most one of URL, text, hint or description is printed per view, in that order; a text
        // view with empty text and no hint falls through to its description.
        if (view instanceof WebView) out.append("  [веб-страница ").append(((WebView) view).getUrl()).append("]\n");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append("  ").append(((TextView) view).getText()).append('\n');
        else if (view instanceof TextView && ((TextView) view).getHint() != null) out.append("  [поле: ").append(((TextView) view).getHint()).append("]\n");
        else if (view.getContentDescription() != null) out.append("  [").append(view.getContentDescription()).append("]\n");
        // A group's children are walked whatever the group itself printed.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out, page);
    }

    /** The ComposeView stand-in keeps its scene reachable. */
    static ImageComposeScene scene(View view) { return view instanceof ComposeView ? ((ComposeView) view).getScene() : null; }

    static void semantics(SemanticsNode node, StringBuilder out) {
        // Prints each line of the node's Text, then its editable text, then recurses depth first
        // into the children.
        List<?> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) for (Object line : text) out.append("  ").append(line).append('\n');
        Object edit = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getEditableText());
        if (edit != null) out.append("  [поле] ").append(edit).append('\n');
        for (SemanticsNode child : node.getChildren()) semantics(child, out);
    }
}
