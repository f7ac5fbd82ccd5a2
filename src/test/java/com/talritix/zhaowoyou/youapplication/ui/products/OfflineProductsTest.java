/*
 * Robolectric tests for the offline product list, the product editor, the place picker and the
 * share-picture screen, all run against the in-process backend state (BACKEND.state()). setUp
 * grants every permission the package requests, so gallery and place picking start without
 * prompts. Tests drive the screens through helpers: list builds the list activity and waits for a
 * row count, action opens a row's "more" popup and taps one entry, cell waits for an item to be
 * laid out, fill sets texts by id/text pairs, and pickPicture feeds a temporary file through the
 * gallery result. Some tests change the backend's arrays directly, or hold its lock while they
 * act, to make it fail or delay.
 */
package com.talritix.zhaowoyou.youapplication.ui.products;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.BACKEND;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.model.response.BizListInfo;
import com.talritix.zhaowoyou.youapplication.ui.location.PickLocationActivity;
import com.talritix.zhaowoyou.youapplication.ui.products.edit.ProductEditorActivity;
import com.talritix.zhaowoyou.youapplication.ui.share.GenerateSharePictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class OfflineProductsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        // User 10000 is the guide whose id newly created products carry as guideKeyID.
        loggedIn("10000");
        // what the app asks for is granted (gallery, place picker)
        shadowOf((Application) context()).grantPermissions(context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void listFiltersByTypeAndSearchesByName() {
        // The list opens with five products. The design-line filter leaves two, with the guide's
        // own design first.
        OfflineProductListActivity list = list(5);
        list.findViewById(R.id.rb_design_line).performClick();
        waitUntil(() -> rows(list).size() == 2);
        assertEquals("李导的河坊街夜游", rows(list).get(0).getProductName());

        // Searching with an empty key only shows a toast. The query runs once a keyword is typed.
        list.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入查询路线的关键字", ShadowToast.getTextOfLatestToast());
        ((TextView) list.findViewById(R.id.et_search_key)).setText("龙井");
        list.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> rows(list).size() == 1 && rows(list).get(0).getProductName().equals("龙井村茶园徒步"));
    }

    @Test
    public void loadMoreStopsAfterAShortPage() {
        // morePages brings the total to 25, so the first page stops at 20 rows.
        morePages();
        OfflineProductListActivity list = list(20);
        RecyclerView view = list.findViewById(R.id.recycler_view);
        // Scrolling to the end of the first page starts loading more. The second page brings only
        // 5 rows, fewer than a full page, so the footer then reads "no more data" and the count
        // stays at 25.
        view.scrollToPosition(20);
        waitUntil(() -> rows(list).size() == 25);
        view.scrollToPosition(25);
        // Worked example: 20 rows plus a short page of 5 gives 25 rows, and the footer is the
        // adapter position after them.
        waitUntil(() -> "没有更多数据".equals(footer(view)));
        assertEquals(25, rows(list).size());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEditReloadsFromPageOne() {
        JsonArray products = morePages();
        OfflineProductListActivity list = list(20);
        products.add(JsonNull.INSTANCE); // the server fails every page
        ((RecyclerView) list.findViewById(R.id.recycler_view)).scrollToPosition(20);
        // Waits for the failure toast, whose text includes the status code.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("500"));
        // The placeholder is removed while holding the state's lock, so the removal does not
        // interleave with a backend read of the same array.
        synchronized (BACKEND.state()) {
            products.remove(products.size() - 1);
        }
        // No further scroll happens here, so the failed page must be requested again by the list
        // itself to reach 25 rows.
        waitUntil(() -> rows(list).size() == 25);

        // On a row's menu, the addproduct entry opens the editor and editproduct deletes, as the
        // toasts in onlyOwnDesignsAreEditedOrDeleted show.
        action(list, 3, R.id.addproduct);
        // An OK result from the editor reloads from page one, which holds 20 rows again.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list).size() == 20);
    }

    @Test
    public void onlyOwnDesignsAreEditedOrDeleted() {
        // Row 0 is not one of the guide's own designs, so both editing and deleting are refused
        // with toasts.
        OfflineProductListActivity list = list(5);
        action(list, 0, R.id.addproduct);
        assertEquals("只能编辑定制线路", ShadowToast.getTextOfLatestToast());
        action(list, 0, R.id.editproduct);
        assertEquals("只能删除定制线路", ShadowToast.getTextOfLatestToast());

        // Row 3 is p-g1. Deleting it asks for confirmation first, and after the positive button
        // the list has four rows and the backend record is gone.
        action(list, 3, R.id.editproduct);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list).size() == 4);
        assertNull(BACKEND.state().find("products", "keyID", "p-g1"));
    }

    @Test
    public void editedProductIsSentAndTheListReloads() {
        OfflineProductListActivity list = list(5);
        action(list, 3, R.id.addproduct);
        // The editor is started for a result with the product's key in KEY_ID.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("p-g1", edit.intent.getStringExtra("KEY_ID"));
        // The editor is built from that same intent and loads the product asynchronously, so the
        // test waits for the name field to fill.
        ProductEditorActivity editor = Robolectric.buildActivity(ProductEditorActivity.class, edit.intent).setup().get();
        waitUntil(() -> "李导的河坊街夜游".equals(text(editor, R.id.et_line_name)));
        ((TextView) editor.findViewById(R.id.et_price)).setText("150");
        editor.findViewById(R.id.tv_submit).performClick();
        // Submission ends with an AlertDialog. By then the backend holds the new price and the
        // editor has set RESULT_OK.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(150.0, BACKEND.state().find("products", "keyID", "p-g1").get("price").getAsDouble(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Handing the OK result back to the list reloads it, so row 3 shows the new price.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list).get(3).getPrice() == 150.0);
    }

    @Test
    public void newProductWithPicturesAndPlace() throws Exception {
        ProductEditorActivity editor = Robolectric.buildActivity(ProductEditorActivity.class).setup().get();
        // fill takes alternating id and text arguments.
        fill(editor, R.id.et_line_name, "湖边晨跑", R.id.et_price, "66", R.id.et_tag, "运动 清晨", R.id.et_features, "西湖",
                R.id.et_notice, "早上六点集合", R.id.et_service_terms, "含讲解");
        pickPicture(editor, editor.findViewById(R.id.recycler_pic_cover));
        // The paragraph list starts with one row, and each row has its own picture list.
        View paragraph = cell(editor.findViewById(R.id.recycler_features), 0);
        fill(paragraph, R.id.titleView, "苏堤", R.id.desView, "沿苏堤跑到花港观鱼。");
        pickPicture(editor, paragraph.findViewById(R.id.pictures));

        // The place row starts PickLocationActivity for a result. The reply carries the address,
        // latitude and longitude as strings.
        editor.findViewById(R.id.ll_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("Address", "浙江省杭州市西湖区北山街").putExtra("Lat", "30.259").putExtra("Lon", "120.152"));
        editor.findViewById(R.id.tv_submit).performClick();
        // The backend starts with six products, so the created one is the seventh, at index 6.
        waitUntil(() -> BACKEND.state().list("products").size() == 7);
        JsonObject created = BACKEND.state().list("products").get(6).getAsJsonObject();
        assertEquals("10000", State.str(created, "guideKeyID"));
        // Space-separated tags are stored joined with "|".
        assertEquals("运动|清晨", State.str(created, "tag"));
        assertEquals("浙江省杭州市西湖区北山街", State.str(created, "collectionPlace"));
        // The stored cover is the uploaded picture's URL, not the local file.
        assertTrue(State.str(created, "picture").startsWith("http"));
        assertTrue(State.str(created, "details").contains("沿苏堤跑到花港观鱼"));
    }

    @Test
    public void paragraphRowsKeepTheirOwnTextsAndSpacing() throws Exception {
        ProductEditorActivity editor = Robolectric.buildActivity(ProductEditorActivity.class).setup().get();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_features);
        fill(cell(paragraphs, 0), R.id.titleView, "苏堤", R.id.desView, "沿苏堤跑到花港观鱼。");
        pickPicture(editor, cell(paragraphs, 0).findViewById(R.id.pictures));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the rows' animations end
        // A second paragraph row is added after the first has a text and a picture.
        editor.findViewById(R.id.tv_add_paragraph).performClick();
        fill(cell(paragraphs, 1), R.id.titleView, "白堤", R.id.desView, "从断桥走到平湖秋月。");
        pickPicture(editor, cell(paragraphs, 1).findViewById(R.id.pictures));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Picking again into row 0 after row 1 exists checks that rebinding keeps row 0's own
        // title. It must also keep exactly one spacing decoration on its picture list rather than
        // adding another.
        pickPicture(editor, cell(paragraphs, 0).findViewById(R.id.pictures));
        View first = cell(paragraphs, 0);
        assertEquals("苏堤", String.valueOf(((TextView) first.findViewById(R.id.titleView)).getText()));
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.pictures)).getItemDecorationCount());
    }

    @Test
    public void editorTakesNoAddOrSubmitBeforeTheProductLoads() {
        ProductEditorActivity editor;
        // The add-paragraph and submit taps fall before the product has loaded. Once the lock is
        // released, the loaded name replaces the typed one.
        synchronized (BACKEND.state()) { // the product's details wait
            editor = Robolectric.buildActivity(ProductEditorActivity.class, new Intent().putExtra("KEY_ID", "p-g1")).setup().get();
            editor.findViewById(R.id.tv_add_paragraph).performClick();
            fill(editor, R.id.et_line_name, "湖边晨跑");
            editor.findViewById(R.id.tv_submit).performClick();
        }
        waitUntil(() -> "李导的河坊街夜游".equals(text(editor, R.id.et_line_name)));
    }

    @Test
    public void submitNamesTheFirstMissingRequiredField() {
        ProductEditorActivity editor = Robolectric.buildActivity(ProductEditorActivity.class).setup().get();
        editor.findViewById(R.id.tv_submit).performClick();
        // With nothing filled, the line name is the first required field reported.
        assertEquals("请输入线路名称", ShadowToast.getTextOfLatestToast());
        fill(editor, R.id.et_line_name, "湖边晨跑", R.id.et_price, "66", R.id.et_tag, "运动");
        editor.findViewById(R.id.tv_submit).performClick();
        // With name, price and tag filled, the cover picture is the next missing field.
        assertEquals("请选择封面图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPlaceIsTheSearchResultTapped() {
        PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class).setup().get();
        RecyclerView results = pick.findViewById(R.id.recycler);
        ((TextView) pick.findViewById(R.id.et_input)).setText("雷峰");
        pick.findViewById(R.id.tv_search).performClick();
        // A first search for 雷峰 must show results before the second one starts.
        waitUntil(() -> results.getVisibility() == View.VISIBLE);
        ((TextView) pick.findViewById(R.id.et_input)).setText("灵隐");
        pick.findViewById(R.id.tv_search).performClick();
        // The wait checks the first title, not just visibility, so the tap hits the second
        // search's result and not a stale one.
        waitUntil(() -> "浙江省杭州市西湖区灵隐路法云弄1号".contentEquals(((TextView) cell(results, 0).findViewById(R.id.tv_title)).getText()));
        cell(results, 0).performClick();
        pick.findViewById(R.id.tv_submit).performClick();
        waitUntil(pick::isFinishing);
        Intent picked = shadowOf(pick).getResultIntent();
        assertEquals("浙江省杭州市西湖区灵隐路法云弄1号", picked.getStringExtra("Address"));
        // The coordinates come back as strings and are compared as numbers within 1e-6.
        assertEquals(30.2408, Double.parseDouble(picked.getStringExtra("Lat")), 1e-6);
        assertEquals(120.1010, Double.parseDouble(picked.getStringExtra("Lon")), 1e-6);
    }

    @Test
    public void placeIsPickedWhenOnlyThePhoneStateIsDeclined() {
        // Only the phone-state permission is denied; the others stay granted from setUp.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class).setup().get();
        ((TextView) pick.findViewById(R.id.et_input)).setText("灵隐");
        pick.findViewById(R.id.tv_search).performClick();
        // A search before the permission request is answered only toasts that the map is not
        // ready.
        assertEquals("地图还没有准备好，请等待", ShadowToast.getTextOfLatestToast());

        String[] asked = shadowOf(pick).getLastRequestedPermission().requestedPermissions;
        // The permission request is answered with each asked permission's real state, so only
        // phone state comes back denied.
        pick.onRequestPermissionsResult(PickLocationActivity.REQ_PERMISSIONS, asked, Arrays.stream(asked).mapToInt(pick::checkSelfPermission).toArray());
        pick.findViewById(R.id.tv_submit).performClick();
        waitUntil(pick::isFinishing);
        // Submitting without tapping a search result still finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    }

    @Test
    public void productIsSharedToAConsultedUser() {
        OfflineProductListActivity list = list(5);
        // Sharing opens a popup listing users. Tapping the first one shares the product, and the
        // backend records a route message linking that user and p-g1.
        action(list, 3, R.id.sharetouser);
        cell(popupView(list, R.id.recycler_view), 0).performClick();
        waitUntil(() -> "已分享给1位用户".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject message = BACKEND.state().list("routeMessages").get(0).getAsJsonObject();
        assertEquals("u1", State.str(message, "userKeyID"));
        assertEquals("p-g1", State.str(message, "routeKeyID"));
    }

    @Test
    public void sharePictureGoesToWeChat() {
        OfflineProductListActivity list = list(5);
        action(list, 4, R.id.sharetouser);
        // The share-to-friends entry starts GenerateSharePictureActivity, which is then built from
        // that exact intent.
        popupView(list, R.id.tv_share_friends).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        GenerateSharePictureActivity share = Robolectric.buildActivity(GenerateSharePictureActivity.class, start).setup().get();
        // The test waits until both the line name and the mini-program image have loaded.
        waitUntil(() -> "龙井村".equals(text(share, R.id.tv_line_name)) && ((ImageView) share.findViewById(R.id.img_min_program)).getDrawable() != null);

        // A package with this name is installed so the share button can target it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(context().getPackageManager()).installPackage(weChat);
        share.findViewById(R.id.btn_share).performClick();
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        // The share is wrapped in a chooser. The real send intent is its EXTRA_INTENT, and its
        // stream must point at a non-empty image file.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    /** 20 more copies of the guide's own design: 25 products, two pages. */
    private static JsonArray morePages() {
        // Product 3 is the guide's own design. Twenty copies keyed more0 to more19 make 25
        // products, and the backend's own array is returned so callers can change it further.
        JsonArray products = BACKEND.state().list("products");
        for (int i = 0; i < 20; i++) {
            JsonObject copy = products.get(3).getAsJsonObject().deepCopy();
            copy.addProperty("keyID", "more" + i);
            products.add(copy);
        }
        return products;
    }

    private static OfflineProductListActivity list(int rows) {
        OfflineProductListActivity list = Robolectric.buildActivity(OfflineProductListActivity.class).setup().get();
        waitUntil(() -> rows(list).size() == rows);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<BizListInfo> rows(Activity list) {
        // getData is the adapter's data list only, so the load-more footer is not counted.
        return ((BaseQuickAdapter<BizListInfo, ?>) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    /** A row's "more" menu, then one of its actions. */
    private static void action(OfflineProductListActivity list, int row, int actionId) {
        RecyclerView view = list.findViewById(R.id.recycler_view);
        // The row is scrolled into view first, because cell only finds laid-out items.
        view.scrollToPosition(row);
        cell(view, row).findViewById(R.id.product_more).performClick();
        popupView(list, actionId).performClick();
    }

    /** The laid out view of a list's item. */
    private static View cell(RecyclerView view, int position) {
        // Polls until the item is laid out, then looks it up again to return it.
        waitUntil(() -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String footer(RecyclerView view) {
        // The last adapter position, after all data rows, holds the load-more view, which is cast
        // to a TextView.
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(view.getAdapter().getItemCount() - 1);
        return holder == null ? null : String.valueOf(((TextView) holder.itemView).getText());
    }

    /** A view of a window the activity shows besides its own (popups). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T popupView(Activity activity, int id) {
        // Idling the main looper first lets a popup that was posted get attached before the
        // windows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            // The activity's own decor view is skipped so ids in its layout never match. isShown
            // also skips windows that are attached but hidden.
            View found = root == activity.getWindow().getDecorView() ? null : root.findViewById(id);
            if (found != null && found.isShown()) return (T) found;
        }
        throw new AssertionError("no popup shows " + id);
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void fill(Object in, Object... idsAndTexts) {
        // Arguments come as pairs of an Integer id and a String; an odd count throws on the
        // missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = (Integer) idsAndTexts[i];
            TextView field = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
            field.setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Taps the empty picture slot, picks a gallery picture and waits until it is uploaded into the list. */
    private static void pickPicture(ProductEditorActivity editor, RecyclerView pictures) throws Exception {
        List<PickPictureModel> models = ((SelectPictureListAdapter) pictures.getAdapter()).getList();
        // Filled slots come first, so the count of non-empty slots is the index of the empty "add"
        // slot to tap.
        long picked = models.stream().filter(m -> !m.isEmpty()).count();
        cell(pictures, (int) picked).findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        File picture = File.createTempFile("pick", ".png");
        // A few bytes are written so the picked file is not empty.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The content URI names the temp file, which galleryAnswers is given before the result is
        // delivered.
        Uri uri = Uri.parse("content://gallery/images/" + picture.getName());
        AppTestSupport.galleryAnswers(editor, picture);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload is asynchronous; success shows as one more non-empty slot than before.
        waitUntil(() -> models.stream().filter(m -> !m.isEmpty()).count() > picked);
    }
}
