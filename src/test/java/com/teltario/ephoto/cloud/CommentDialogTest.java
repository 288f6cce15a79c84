// A comment typed in the comment panel is posted through the companion and shows up in the list.
package com.teltario.ephoto.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.gallerynet.cloud.CommentData;
import com.teltario.gallerynet.stub.CompanionDb;
import com.teltario.server.snm.SocialNetworkProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {
    /**
     * The last comment data delivered to the callback; mPosted counts completed posts.
     */
    private CommentData mReceived;
    private int mPosted;

    @Test
    public void sentCommentIsAddedToThePhoto() throws Exception {
        final EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.install(app);
        // Seeds the companion's cloud data and logs in account 1.
        CompanionTestSupport.seedFacebook(app, "http://127.0.0.1:1/");
        CompanionDb.get(app).login(1, "Ann");
        shadowOf(Looper.getMainLooper()).idle(); // the application's bind gets the companion's service
        // Starts a full sync of source 1, with a handler on the main looper.
        WebServiceStub.startSyncAll(1, app, new android.os.Handler());

        // After each post the callback asks for the comments again, so mReceived ends up holding
        // the list as it stands after the post.
        WebServiceStub.setCallback(1, new WebServiceStub.CommentCallback() {
            public void onGetComplete(CommentData data) {
                mReceived = data;
            }

            public void onPostComplete() {
                mPosted++;
                WebServiceStub.requestCommentData(1, 100, 10, null, 0, null, app);
            }

            public void onDeleteComplete() {
            }

            public void onError() {
            }
        });
        // The first request, made before anything is posted, must come back empty.
        WebServiceStub.requestCommentData(1, 100, 10, null, 0, null, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mReceived.getCommentLsitData().size());

        // A plain activity hosts the dialog, which inflates its views into the container.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        CommentDialog dialog = new CommentDialog(activity, container);
        // Send goes to addPhotoComment for source 1, which leads to onPostComplete and then the
        // new comment request.
        dialog.setListener(new CommentDialog.PostListener() {
            public void onSendClick(String postComment) {
                WebServiceStub.addPhotoComment(1, postComment, app);
            }

            public void onCommentLike(boolean like, String id) {
            }

            public void onPhotoLike(boolean like) {
            }
        });
        View dialogView = container.findViewById(R.id.comment_dialog);
        // Waits up to 100 rounds of 20 ms for the panel to turn INVISIBLE, the state it reaches
        // once its views are bound.
        for (int i = 0; i < 100 && dialogView.getVisibility() != View.INVISIBLE; i++) {
            Thread.sleep(20); // CommentDialog binds its views on a thread of its own
        }
        ((TextView) container.findViewById(R.id.comment_txt)).setText("Lovely beach");
        container.findViewById(R.id.send).performClick();
        // One looper run carries the click through the post, the new request and both callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mPosted);
        assertNotNull(mReceived);
        assertEquals(1, mReceived.getCommentLsitData().size());
        assertEquals("Lovely beach", mReceived.getCommentLsitData().get(0).getComment());
        assertEquals("Ann", mReceived.getCommentLsitData().get(0).getName());

        // Handing the received data to the dialog must set its comment count to 1.
        dialog.setData(mReceived);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) container.findViewById(R.id.postNum)).getText().toString());
    }

    @Test
    public void otherVersionsPanelListsThePhotosCommentsAndSends() {
        // Registers the social network provider that the panel reads its comments from.
        Robolectric.setupContentProvider(SocialNetworkProvider.class, SocialNetworkProvider.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        // The container becomes the content view so the ListView gets laid out and has a child to
        // read.
        activity.setContentView(container);
        com.teltario.ephoto.cloud.SNS.CommentDialog dialog =
                new com.teltario.ephoto.cloud.SNS.CommentDialog(activity, container);
        // A one-element array captures what the panel passes to onSendClick.
        final String[] sent = new String[1];
        dialog.setListener(new com.teltario.ephoto.cloud.SNS.CommentDialog.PostListener() {
            public void onSendClick(String msg) {
                sent[0] = msg;
            }

            public void onCommentLike(boolean b, String commentid) {
            }

            public void onPhotoLike(boolean b) {
            }

            public void onHideDialog() {
            }
        });
        // the stand-in's first photo (row 1), whose comment is the friend's
        dialog.setData(1, 0, "Me", 1400000000000L, "Beach", 0);
        dialog.showDialog();
        // Shows the panel and advances the looper by 100 ms so its list fills in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ListView list = (ListView) container.findViewById(R.id.comment_list);
        // The first row is the header, made of the author and the caption.
        assertEquals("Me Beach", ((TextView) list.getChildAt(0).findViewById(R.id.caption))
                .getText().toString());
        // the panel's placeholder height shows only the header, so the comment row is asked for
        assertEquals("Friend Nice!", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.comment_content)).getText().toString());

        ((TextView) container.findViewById(R.id.comment_text)).setText("Lovely beach");
        container.findViewById(R.id.comment_send).performClick();
        // Send hands the typed text straight to the listener.
        assertEquals("Lovely beach", sent[0]);
    }
}
