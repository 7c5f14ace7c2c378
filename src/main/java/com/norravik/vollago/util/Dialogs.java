/*
 * Builds the app's themed dialogs and bottom sheets: plain alerts, a shared progress spinner,
 * text-entry prompts, pickers and a save-progress dialog. Each one reports its outcome through a
 * callback instead of a return value. A single toast and a single progress dialog are kept in
 * static fields, so a new one replaces the last. The add-board-by-url flow chains several methods:
 * the url prompt starts the spinner, templates are tried in order, each candidate board is checked
 * for posts, and the first board that has posts leads to a title prompt. Prompts left empty show a
 * toast and open a fresh copy of the same dialog.
 */
package com.norravik.vollago.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norravik.vollago.R;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.BoardSetting;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.UserBoard;
import com.norravik.vollago.page.board.BoardRepository;
import com.norravik.vollago.page.setting.site.LocalSiteRepository;
import com.norravik.vollago.store.BlockStore;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.BoardSettingStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.store.UserBoardStore;
import com.norravik.vollago.store.UserSetting;
import com.scglab.common.listadapter.Renderer;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;
import com.scglab.common.listadapter.RendererListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dialogs {

    /**
     * Label and click listener for one alert button; showAlert places the buttons by their
     * position in the argument list.
     */
    public static class ButtonSpec {
        private String label;
        private DialogInterface.OnClickListener listener;

        public ButtonSpec(String label, DialogInterface.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }
    }

    /**
     * Single-method callback used by the pickers; showListPicker uses it raw and passes an Integer
     * row index.
     */
    public interface ResultCallback<T> {
        void onResult(T value);
    }

    /**
     * Last toast shown, kept so that the next showToast can cancel it rather than queue behind it.
     */
    private static Toast toast;

    /**
     * Picks the night or day alert style from the user's theme setting; every AlertDialog and
     * ProgressDialog here is built with it.
     */
    private static int getAlertTheme(Context context) {
        return UserSetting.isNightTheme(context)? R.style.AppTheme_Night_Alert : R.style.AppTheme_Day_Alert;
    }

    /**
     * Same night/day choice as getAlertTheme, but for the styles used by the BottomSheetDialog
     * pickers.
     */
    private static int getBottomAlertTheme(Context context) {
        return UserSetting.isNightTheme(context)? R.style.AppTheme_Night_BottomAlert : R.style.AppTheme_Day_BottomAlert;
    }

    public static void showToast(Context context, int messageResId) {
        showToast(context, context.getString(messageResId));
    }

    /**
     * Cancelling the previous toast first makes rapid calls replace each other, so only the newest
     * message is visible.
     */
    public static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showAlert(Context context, int titleResId, int messageResId,
                                 boolean cancelable, ButtonSpec... buttons) {
        showAlert(context, context.getString(titleResId), context.getString(messageResId),
                cancelable, buttons);
    }

    /**
     * Buttons map by position: the first becomes positive, the second negative, the third neutral,
     * and any after the third are ignored. A null or empty array gives a dialog with no buttons,
     * so it can only close through cancel, and only when cancelable is true.
     */
    public static void showAlert(Context context, String title, String message, boolean cancelable,
                                 ButtonSpec... buttonSpecs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, getAlertTheme(context));

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(cancelable);

        if (buttonSpecs != null) {
            if (buttonSpecs.length >= 1) {
                builder.setPositiveButton(buttonSpecs[0].label, buttonSpecs[0].listener);
            }

            if (buttonSpecs.length >= 2) {
                builder.setNegativeButton(buttonSpecs[1].label, buttonSpecs[1].listener);
            }

            if (buttonSpecs.length >= 3) {
                builder.setNeutralButton(buttonSpecs[2].label, buttonSpecs[2].listener);
            }
        }

        builder.create().show();
    }

    private static ProgressDialog progressDialog;

    /**
     * Only one spinner exists at a time, because any earlier one is dismissed first. With a null
     * callback the dialog cannot be cancelled, so the caller must end it with hideProgress.
     */
    public static void showProgress(Context context, DialogInterface.OnCancelListener callback) {
        hideProgress();

        progressDialog = new ProgressDialog(context, getAlertTheme(context));
        progressDialog.setMessage(context.getString(R.string.message_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(callback != null);
        progressDialog.setOnCancelListener(callback);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Safe to call when nothing is showing; clearing the field lets the next showProgress start
     * fresh.
     */
    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The stored setting is looked up asynchronously and the editor opens from its callback; the
     * setting may be null when the board has no custom name.
     */
    public static void showBoardNameDialog(Context context, Site site, Board board, Callback<String> callback) {
        BoardSettingStore.getInstance().get(context,
                site.getId(), board.getId(),
                setting -> showBoardNameEditor(context, site, board, setting, callback));
    }

    /**
     * The hint shows the current custom name if one exists, otherwise the board's own name. The
     * callback gets the new name on save, the name from the store on reset, and null on close.
     */
    private static void showBoardNameEditor(Context context, Site site, Board board, BoardSetting setting, Callback<String> callback) {
        LinearLayout container = new LinearLayout(context);

        container.setOrientation(LinearLayout.VERTICAL);

        EditText editText = new EditText(context);

        editText.setSingleLine(true);
        editText.setTypeface(UserSetting.getFontFamily(context));
        editText.setHint(setting != null? setting.getUserDefineName() : board.getName());

        container.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, getAlertTheme(context));

        builder.setTitle(R.string.board_name_change_title);
        builder.setView(container);

        builder.setPositiveButton(context.getString(R.string.save), (dialogInterface, i) -> {
            // An empty field shows a toast and reopens the whole dialog through
            // showBoardNameDialog, which reloads the setting; the callback is not called on that
            // path.
            if (editText.getText() == null || editText.getText().length() == 0) {
                showToast(context, String.format(context.getString(
                        R.string.login_error_input),
                        context.getString(R.string.board_name)));

                showBoardNameDialog(context, site, board, callback);

                return;
            }

            String newName = editText.getText().toString();

            BoardSettingStore.getInstance().add(context, site, board, newName);

            callback.onResult(newName);
        });

        // Reset removes the stored name, and the delete callback's value is passed straight
        // through to the caller.
        builder.setNeutralButton(context.getString(R.string.reset), (dialogInterface, i) -> BoardSettingStore.getInstance().delete(context, site, board, (name) -> callback.onResult(name)));

        builder.setNegativeButton(context.getString(R.string.close), (dialogInterface, i) -> {
            callback.onResult(null);
        });

        builder.show();

        // The container only has layout params after show has attached it to the dialog, so
        // margins are set here. 20 times density is 20dp, for example 40px at density 2.0.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) (20 * metrics.density);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    /**
     * Shows the template sample urls and a url field. On enter it shows the progress spinner and
     * hands off to matchUrlTemplate, which ends with either askBoardTitle or the callback getting
     * false.
     */
    public static void showAddBoardByUrl(Activity activity, Site site, Callback<Boolean> callback) {
        Log.w("ROOEX", site.toString());

        final Rule.Template[] templates = LocalCache.getRule(activity, site).getTemplate();

        LinearLayout container = new LinearLayout(activity);

        container.setOrientation(LinearLayout.VERTICAL);

        Typeface typeface = UserSetting.getFontFamily(activity);

        String samples = "";

        // Collects each template's sample once, one per line. A sample already present in the
        // text, even inside a longer one, is skipped.
        for (Rule.Template template : templates) {
            if (samples.contains(template.getSample())) {
                continue;
            }

            samples += (template.getSample() + "\n");
        }

        TextView textView = new TextView(activity);
        textView.setTypeface(typeface);
        textView.setText(String.format(activity.getString(R.string.site_board_add_message_1), samples));

        container.addView(textView);

        EditText editText = new EditText(activity);

        editText.setSingleLine(true);
        editText.setHint(R.string.site_board_add_url_hint);
        editText.setTypeface(typeface);

        container.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, getAlertTheme(activity));

        builder.setTitle(R.string.site_board_add_url);
        builder.setView(container);

        builder.setPositiveButton(activity.getString(R.string.enter), (dialog, i) -> {
            // Empty input shows a toast and opens a fresh prompt; the progress spinner is not
            // started in that case.
            if (editText.getText() == null || editText.getText().length() == 0) {
                showToast(activity, R.string.site_board_add_url);
                showAddBoardByUrl(activity, site, callback);

                return;
            }

            showProgress(activity, null);

            // Matching starts at the first template; later templates are only reached through
            // retries when a board has no posts.
            matchUrlTemplate(activity, site, templates, editText.getText().toString(), 0,
                    callback);
        });

        builder.setNegativeButton(activity.getString(R.string.close), null);

        builder.show();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int margin = (int) (20 * metrics.density);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    // Resolves a board id from the url with the templates from templateIndex on; the first
    // template whose board lists posts is used, otherwise the callback gets false.
    private static void matchUrlTemplate(Activity activity, Site site, Rule.Template[] templates,
                                         String url, int templateIndex, Callback<Boolean> callback) {
        // Parsed once and shared by every template tried in this call; only the query-parameter
        // branch reads it.
        Uri uri = Uri.parse(url);

        for (int i = templateIndex; i < templates.length; i++) {
            final Rule.Template template = templates[i];

            InputUrl inputUrl = null;

            // Templates with id parameter names are matched on the query string. With a single
            // name, that parameter's value is the id. With several names, the present ones are
            // joined in url order. For example, names [a, b] and a url ending in ?a=1&c=3&b=2 give
            // "a=1&b=2".
            if (template.getIds() != null && !template.getIds().isEmpty()) {
                String id = null;
                StringBuilder idBuilder = new StringBuilder();

                Set<String> paramNames = uri.getQueryParameterNames();

                if (paramNames != null && !paramNames.isEmpty()) {
                    for (String paramName : paramNames) {
                        // Query parameters that are not listed in the template's ids are ignored.
                        if (template.getIds().indexOf(paramName) == -1) {
                            continue;
                        }

                        if (template.getIds().size() == 1) {
                            id = uri.getQueryParameter(paramName);
                            continue;
                        }

                        if (idBuilder.length() == 0) {
                            idBuilder.append(paramName);
                            idBuilder.append("=");
                            idBuilder.append(uri.getQueryParameter(paramName));
                        } else {
                            idBuilder.append("&");
                            idBuilder.append(paramName);
                            idBuilder.append("=");
                            idBuilder.append(uri.getQueryParameter(paramName));
                        }
                    }
                }

                // The joined pairs are used only when no single-name value was found, and only when
                // some id parameter was in the url.
                if (id == null && idBuilder.length() > 0) {
                    id = idBuilder.toString();
                }

                inputUrl = new InputUrl(id, url);
            } else if (template.getIdPatterns() != null && !template.getIdPatterns().isEmpty()) {
                String id = null;

                for (String pattern : template.getIdPatterns()) {
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(url);

                    while (m.find()) {
                        id = m.group(1);
                    }

                    if (id != null) {
                        break;
                    }
                }

                inputUrl = new InputUrl(id, url);
            }

            // Skips templates that have neither ids nor patterns, and templates that found no id
            // in this url.
            if (inputUrl == null || inputUrl.isIncomplete()) {
                continue;
            }

            Log.e("ROOEX", inputUrl.toString());

            Board board = new Board(inputUrl.inputId, inputUrl.inputUrl, template.getType());

            // Saved before the asynchronous check so that a failed check resumes matching at the
            // template after this one.
            int nextTemplateIndex = i + 1;

            checkBoardHasPosts(activity, site, board, new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        askBoardTitle(activity, site, board, template, url, callback);
                    } else {
                        matchUrlTemplate(activity, site, templates, url, nextTemplateIndex, callback);
                    }
                }
            });

            // Only one board check is in flight at a time; the loop resumes through the recursive
            // call in the check's callback.
            return;
        }

        // Reached when no template from templateIndex onward both matched and had posts. It runs
        // on the UI thread because this point can be reached from the check's callback.
        activity.runOnUiThread(() -> {
            hideProgress();
            callback.onResult(false);
        });
    }

    /**
     * Loads the site's rule first, then the board's first listing, and parses the json as a
     * PostList. A parse error, a null list or an empty list all count as no posts. The callback
     * always runs on the UI thread.
     */
    private static void checkBoardHasPosts(Activity activity, Site site, Board board, Callback<Boolean> callback) {
        BoardRepository repository = new BoardRepository();

        repository.loadRule(activity, site, (rule -> repository.loadList(activity, site, board, null, (json) -> activity.runOnUiThread(() -> {
            boolean hasPosts = false;

            try {
                PostList posts = new Gson().fromJson(json, PostList.class);

                if (posts.getList().size() > 0) {
                    hasPosts = true;
                }
            } catch (Exception ex) {
                Log.e("ROOEX", ex.getLocalizedMessage());
            }

            if (hasPosts) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
        }))));
    }

    /**
     * Hides the spinner left from showAddBoardByUrl, then asks for a title. On enter it stores a
     * UserBoard holding the resolved board id, the raw url as typed and the matched template's
     * type, then reports true.
     */
    private static void askBoardTitle(Activity activity, Site site, Board board,
                                      Rule.Template template, String url, Callback<Boolean> callback) {
        hideProgress();

        LinearLayout container = new LinearLayout(activity);

        container.setOrientation(LinearLayout.VERTICAL);

        Typeface typeface = UserSetting.getFontFamily(activity);

        TextView textView = new TextView(activity);
        textView.setTypeface(typeface);
        textView.setText(url + "\n");

        container.addView(textView);

        EditText editText = new EditText(activity);

        editText.setSingleLine(true);
        editText.setHint(R.string.site_board_add_title_hint);
        editText.setTypeface(typeface);

        container.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, getAlertTheme(activity));

        builder.setTitle(R.string.site_board_add_title);
        builder.setView(container);

        builder.setPositiveButton(activity.getString(R.string.enter), (dialog, i) -> {
            // An empty title shows a toast and reopens this prompt with the same resolved board,
            // so matching is not repeated.
            if (editText.getText() == null || editText.getText().length() == 0) {
                showToast(activity, R.string.site_board_add_title);

                askBoardTitle(activity, site, board, template, url, callback);

                return;
            }

            UserBoard userBoard = new UserBoard();

            userBoard.setSiteId(site.getId());
            userBoard.setBoardId(board.getId());
            userBoard.setName(editText.getText().toString());
            userBoard.setUrl(url);
            userBoard.setRule(template.getType());

            UserBoardStore.getInstance().add(activity, userBoard);

            callback.onResult(true);
        });

        builder.setNegativeButton(activity.getString(R.string.close), null);

        builder.show();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int margin = (int) (20 * metrics.density);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    /**
     * Id and url produced by one template match. The url always comes from the text field, so in
     * practice the id alone decides completeness.
     */
    private static class InputUrl {
        private String inputId;
        private String inputUrl;

        private InputUrl(String inputId, String inputUrl) {
            this.inputId = inputId;
            this.inputUrl = inputUrl;
        }

        public boolean isIncomplete() {
            return inputId == null || inputUrl == null;
        }

        @Override
        public String toString() {
            return "InputUrl{" +
                    "id='" + inputId + '\'' +
                    ", url='" + inputUrl + '\'' +
                    '}';
        }
    }

    public static void showBlockDialog(Context context, Site site, Board board, int blockType, Callback<Block> callback) {
        showBlockDialog(context, site, board, null, blockType, callback);
    }

    /**
     * blockType 0 is treated as a keyword block, and any other value as a user-id block, for the
     * hint and title. A given keywordOrUser is shown but locked, so only the scope checkbox can
     * change.
     */
    public static void showBlockDialog(Context context, Site site, Board board, String keywordOrUser,
                                       int blockType, Callback<Block> callback) {
        LinearLayout container = new LinearLayout(context);

        container.setOrientation(LinearLayout.VERTICAL);

        EditText editText = new EditText(context);

        editText.setSingleLine(true);
        editText.setHint(context.getString(blockType == 0?
                R.string.setting_block_keyword : R.string.setting_block_user_id));
        editText.setTypeface(UserSetting.getFontFamily(context));

        if (keywordOrUser != null) {
            editText.setText(keywordOrUser);
            editText.setEnabled(false);
        }

        container.addView(editText);

        CheckBox checkBox = new CheckBox(context);

        checkBox.setText(String.format(context.getString(R.string.setting_block_is_site), site.getName()));
        checkBox.setChecked(true);
        // Reads the theme's paperText colour so the checkbox label matches the current day or
        // night theme.
        checkBox.setTextColor(ThemeUtils.resolveAttributes(context, new int[] { R.attr.paperText })[0]);

        container.addView(checkBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, getAlertTheme(context));

        builder.setTitle((blockType == 0? context.getString(R.string.setting_block_keyword) : context.getString(R.string.setting_block_user)) + " " + context.getString(R.string.setting_block_add));
        builder.setView(container);

        builder.setPositiveButton(context.getString(R.string.block), (dialog, i) -> {
            // Both error paths reopen the dialog through the overload without keywordOrUser, so
            // the field comes back empty and editable.
            if (editText.getText() == null || editText.getText().length() == 0) {
                showToast(context, String.format(context.getString(
                        R.string.login_error_input),
                        context.getString(R.string.setting_block_keyword)));

                showBlockDialog(context, site, board, blockType, callback);

                return;
            }

            // A single-character entry is rejected with its own message; entries of two or more
            // characters are accepted.
            if (editText.getText().length() == 1) {
                showToast(context, R.string.setting_block_error);

                showBlockDialog(context, site, board, blockType, callback);

                return;
            }

            // With the checkbox ticked, the block is stored with a null board id and the site id
            // only; unticked, it carries the current board's id.
            Block block = new Block(site.getId(),
                    checkBox.isChecked()? null : board.getId(),
                    editText.getText().toString(), blockType);

            BlockStore.getInstance().add(context, block);

            callback.onResult(block);
        });

        builder.setNegativeButton(context.getString(R.string.close), null);

        builder.show();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) (20 * metrics.density);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    /**
     * Offers twelve fixed scales from 0.8 to 2.0 as rows labelled like "x1.1". Each row is
     * rendered in the current font family, and the stored scale gets the check mark.
     */
    public static void showFontScalePicker(Context context, ResultCallback<Float> callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.alert_bottom_sheet, null);

        TextView textView = (TextView) view.findViewById(R.id.txtTitle);

        textView.setText(context.getText(R.string.setting_font_scale));

        BottomSheetDialog sheet = new BottomSheetDialog(context, getBottomAlertTheme(context));

        sheet.setContentView(view);

        RendererFactory rendererFactory = new RendererFactory();

        rendererFactory.register(FontItemHolder.class, R.layout.renderer_bottom_sheet_checkbox);

        RendererAdapter adapter = new RendererAdapter(rendererFactory);

        adapter.setListener(new RendererListener() {
            @Override
            public void onItemClick(Object item, View view) {
                float value = ((FontItem) item).getScale();

                // Tapping the scale already in use does nothing and leaves the sheet open; a long
                // press on any row closes it without a result.
                if (UserSetting.getFontScale(context) == value) {
                    return;
                }

                callback.onResult(value);

                sheet.dismiss();
            }

            @Override
            public void onItemLongClick(Object item, View view) {
                sheet.dismiss();
            }

            @Override
            public void onChildClick(Object item, View view, int viewId) {

            }

            @Override
            public void onChildLongClick(Object item, View view, int viewId) {

            }
        });

        float selectedScale = UserSetting.getFontScale(context);
        float[] scaleValues = new float[] { 0.8f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f };
        Typeface typeface = UserSetting.getFontFamily(context);

        for (int i = 0; i < scaleValues.length; i++) {
            // The check mark needs an exact float match, so a stored scale that is not one of
            // these values marks no row.
            FontItem item = new FontItem(i, scaleValues[i] == selectedScale,
                    scaleValues[i], "x" + scaleValues[i], typeface);

            adapter.add(item);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Any exception from showing the sheet is swallowed, so the picker just does not appear.
        try {
            sheet.show();
        } catch (Exception ignored) { }
    }

    /**
     * Lists the font families with each name drawn in its own typeface at the current scale. It
     * reports the chosen index, or nothing when the current family is tapped.
     */
    public static void showFontFamilyPicker(Context context, ResultCallback<Integer> callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.alert_bottom_sheet, null);

        TextView textView = (TextView) view.findViewById(R.id.txtTitle);

        textView.setText(context.getText(R.string.setting_font_family));

        BottomSheetDialog sheet = new BottomSheetDialog(context, getBottomAlertTheme(context));

        sheet.setContentView(view);

        RendererFactory rendererFactory = new RendererFactory();

        rendererFactory.register(FontItemHolder.class, R.layout.renderer_bottom_sheet_checkbox);

        RendererAdapter adapter = new RendererAdapter(rendererFactory);

        adapter.setListener(new RendererListener() {
            @Override
            public void onItemClick(Object item, View view) {
                int index = ((FontItem) item).getIndex();

                if (UserSetting.getFontFamilyIndex(context) == index) {
                    return;
                }

                callback.onResult(index);

                sheet.dismiss();
            }

            @Override
            public void onItemLongClick(Object item, View view) {
                sheet.dismiss();
            }

            @Override
            public void onChildClick(Object item, View view, int viewId) {

            }

            @Override
            public void onChildLongClick(Object item, View view, int viewId) {

            }
        });

        int selectedIndex = UserSetting.getFontFamilyIndex(context);
        float scale = UserSetting.getFontScale(context);

        // Names and typefaces are read by the same index, so the typeface list must be at least as
        // long as the name list.
        String[] fontNames = UserSetting.getFontFamilyNameList();
        Typeface[] fontFaces = UserSetting.getFontFamilyList(context);

        for (int i = 0; i < fontNames.length; i++) {
            FontItem item = new FontItem(i, selectedIndex == i, scale, fontNames[i], fontFaces[i]);

            adapter.add(item);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        try {
            sheet.show();
        } catch (Exception ignored) { }
    }

    /**
     * Copies the array into a list and defers to the list overload; the callback gets the position
     * in the array.
     */
    public static void showListPicker(Context context, String title, String[] items,
                                      ResultCallback callback) {
        List<String> list = new ArrayList<>();

        for (String item : items) {
            list.add(item);
        }

        showListPicker(context, title, list, callback);
    }

    /**
     * Each tap reports the row's position as an Integer and closes the sheet. A long press closes
     * it with no result.
     */
    public static void showListPicker(Context context, String title, List<String> items,
                                      ResultCallback callback) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.alert_bottom_sheet, null);

        TextView textView = (TextView) view.findViewById(R.id.txtTitle);

        textView.setText(title);

        BottomSheetDialog sheet = new BottomSheetDialog(context, getBottomAlertTheme(context));

        sheet.setContentView(view);

        RendererFactory rendererFactory = new RendererFactory();

        rendererFactory.register(TextItemHolder.class, R.layout.renderer_bottom_sheet_item);

        RendererAdapter adapter = new RendererAdapter(rendererFactory);

        adapter.setListener(new RendererListener() {
            @Override
            public void onItemClick(Object item, View view) {
                int index = ((TextItem) item).getIndex();

                callback.onResult(index);

                sheet.dismiss();
            }

            @Override
            public void onItemLongClick(Object item, View view) {
                sheet.dismiss();
            }

            @Override
            public void onChildClick(Object item, View view, int viewId) {

            }

            @Override
            public void onChildLongClick(Object item, View view, int viewId) {

            }
        });

        int index = 0;

        for (String item : items) {
            TextItem textItem = new TextItem(index++, item);

            adapter.add(textItem);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        try {
            sheet.show();
        } catch (Exception ignored) { }
    }

    /**
     * Row model for the list picker and the usergroup sheet; index is the row's position in the
     * list it was built from.
     */
    @RendererAdapter.Item
    public static class TextItem {
        private int index;
        private String text;

        public TextItem(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public String getText() {
            return text;
        }
    }

    public static class TextItemHolder extends Renderer<TextItem> {
        private TextView txtTitle;

        public TextItemHolder(View view) {
            super(view);
        }

        @Override
        protected void onBind(TextItem item) {
            txtTitle.setText(item.getText());
        }
    }

    /**
     * Row model shared by both font pickers. The scale picker reads scale and the family picker
     * reads index; typeface is used only to draw the label.
     */
    @RendererAdapter.Item
    public static class FontItem {
        private int index;
        private boolean selected;
        private float scale;
        private String name;
        private Typeface typeface;

        public FontItem(int index, boolean selected, float scale, String name, Typeface typeface) {
            this.index = index;
            this.selected = selected;
            this.scale = scale;
            this.name = name;
            this.typeface = typeface;
        }

        public int getIndex() {
            return index;
        }

        public boolean isSelected() {
            return selected;
        }

        public float getScale() {
            return scale;
        }

        public String getName() {
            return name;
        }
    }

    public static class FontItemHolder extends Renderer<FontItem> {
        private TextView txtTitle;
        private View imgChecked;

        public FontItemHolder(View view) {
            super(view);
        }

        @Override
        protected void onBind(FontItem item) {
            txtTitle.setText(item.getName());
            txtTitle.setTypeface(item.typeface);
            // INVISIBLE rather than GONE keeps the check mark's space, so labels line up whether
            // or not a row is selected.
            imgChecked.setVisibility(item.isSelected()? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Prefills the id from the cache and returns [id, password] only when both are non-empty.
     */
    public static void showLoginDialog(Context context, Site site, Callback<String[]> callback) {
        LinearLayout container = new LinearLayout(context);

        container.setOrientation(LinearLayout.VERTICAL);

        Typeface typeface = UserSetting.getFontFamily(context);

        EditText editText = new EditText(context);

        editText.setSingleLine(true);
        editText.setTypeface(typeface);
        editText.setHint(R.string.id);
        editText.setText(LocalCache.getId(context, site));

        container.addView(editText);

        EditText passwordEditText = new EditText(context);

        passwordEditText.setSingleLine(true);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTypeface(typeface);
        passwordEditText.setHint(R.string.pw);

        container.addView(passwordEditText);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, getAlertTheme(context));

        builder.setTitle(String.format(context.getString(R.string.login_title), site.getName()));
        builder.setView(container);

        builder.setPositiveButton(context.getString(R.string.login), (dialog, i) -> {
            if (editText.getText() == null || editText.getText().length() == 0) {
                showToast(context, String.format(context.getString(R.string.login_error_input), context.getString(R.string.id)));

                showLoginDialog(context, site, callback);

                return;
            }

            // The id is cached before the password is checked, so a retry after an empty password
            // keeps the typed id.
            LocalCache.setId(context, site, editText.getText().toString());

            if (passwordEditText.getText() == null || passwordEditText.getText().length() == 0) {
                showToast(context, String.format(context.getString(R.string.login_error_input), context.getString(R.string.pw)));

                showLoginDialog(context, site, callback);

                return;
            }

            callback.onResult(new String[] { editText.getText().toString(), passwordEditText.getText().toString() });
        });

        builder.setNegativeButton(context.getString(R.string.close), null);

        builder.show();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) (20 * metrics.density);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);

        // With a cached id the password field takes focus, since only the password is left to
        // type.
        if (LocalCache.getId(context, site) != null) {
            passwordEditText.requestFocus();
        }
    }

    /**
     * The raw text is passed on, and it may be empty; callers decide what an empty name means.
     */
    public static void showAddUsergroup(Context context, Callback<String> callback) {
        EditText editText = new EditText(context);

        editText.setTypeface(UserSetting.getFontFamily(context));
        editText.setSingleLine(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getAlertTheme(context));

        builder.setTitle(R.string.setting_site_add_usergroup);
        builder.setView(editText);

        builder.setPositiveButton(context.getString(R.string.add), (dialog, i) -> callback.onResult(editText.getText().toString()));
        builder.setNegativeButton(context.getString(R.string.close), null);

        builder.show();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) (20 * metrics.density);

        // The EditText is the dialog's view itself here, so the margins apply to it directly.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    /**
     * Usergroup row; the check mark dims to 0.2 alpha when the renderer reports the row as not
     * selected.
     */
    public static class CheckItemHolder extends Renderer<TextItem> {
        private TextView txtTitle;
        private View imgChecked;

        public CheckItemHolder(View view) {
            super(view);
        }

        @Override
        protected void onBind(TextItem item) {
            imgChecked.setAlpha(isSelected()? 1f : 0.2f);
            txtTitle.setText(item.getText());
        }
    }

    /**
     * Multi-select sheet of the user's groups for one board. Save replaces the board's group
     * memberships with the ticked ones. Adding a group reports false and opens the sheet again so
     * it lists the new group.
     */
    public static void showBoardSetDialog(Context context, String siteId, Board board, Callback<Boolean> callback) {
        LocalSiteRepository localSiteRepository = new LocalSiteRepository();

        RendererFactory rendererFactory = new RendererFactory();

        rendererFactory.register(CheckItemHolder.class, R.layout.renderer_bottom_sheet_checkbox);

        RendererAdapter adapter = new RendererAdapter(rendererFactory);

        adapter.setMultiSelect(true);

        adapter.setListener(new RendererListener() {
            @Override
            public void onItemClick(Object item, View view) {
                adapter.toggleSelect(item);
            }

            @Override
            public void onItemLongClick(Object item, View view) {

            }

            @Override
            public void onChildClick(Object item, View view, int viewId) {

            }

            @Override
            public void onChildLongClick(Object item, View view, int viewId) {

            }
        });

        BottomSheetDialog sheet = new BottomSheetDialog(context, getBottomAlertTheme(context));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View view = inflater.inflate(R.layout.alert_bottom_sheet, null);

        sheet.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.txtTitle);

        textView.setText(R.string.usergroup);

        Button btnAdd = (Button) view.findViewById(R.id.btnA);

        btnAdd.setText(R.string.setting_site_add_usergroup);

        btnAdd.setOnClickListener(v -> {
            showAddUsergroup(context, (name) -> {
                // An empty name adds no group, as in the site settings.
                if (name.isEmpty()) {
                    return;
                }

                Site[] sites = localSiteRepository.loadSites(context);

                boolean exists = false;

                // Group names must be unique among all stored sites; a clash shows a toast and
                // reopens the sheet unchanged.
                for (Site site : sites) {
                    if (name.equals(site.getName())) {
                        exists = true;

                        break;
                    }
                }

                if (exists) {
                    showToast(context, R.string.setting_site_add_group_file);

                    sheet.dismiss();

                    showBoardSetDialog(context, siteId, board, callback);

                    return;
                }

                // The new group is appended at the end and then passed to ArrayUtils.moveElement
                // from the last index to index 0 before saving.
                sites = Arrays.copyOf(sites, sites.length + 1);

                Site newSite = new Site(name);

                sites[sites.length - 1] = newSite;

                sites = ArrayUtils.moveElement(sites, sites.length - 1, 0);

                localSiteRepository.saveSites(context, sites);

                sheet.dismiss();

                callback.onResult(false);

                showBoardSetDialog(context, siteId, board, callback);
            });
        });

        Button btnSave = (Button) view.findViewById(R.id.btnB);

        btnSave.setText(R.string.save);

        btnSave.setOnClickListener(v -> {
            List<BoardSet> boardSets = new ArrayList<>();

            // The cast through raw List is needed because getSelectedItems returns plain objects;
            // every item added in this method is a TextItem.
            List<TextItem> items = (List<TextItem>) (List) adapter.getSelectedItems();

            for (TextItem item : items) {
                // One BoardSet per ticked group, keyed by group name, site and board. Unticked
                // groups are dropped by replaceUserCustom, which is given the whole new list.
                BoardSet boardSet = new BoardSet(1, item.getText(), siteId, board.getId());

                boardSets.add(boardSet);
            }

            BoardSetStore.getInstance().replaceUserCustom(context, siteId, board.getId(), boardSets);

            sheet.dismiss();

            callback.onResult(true);
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // The sheet is filled only after the board's current sets arrive. Only user-custom sites
        // become rows, and rows whose name matches a set's selector start ticked.
        BoardSetStore.getInstance().getAllUserCustom(context, siteId, board.getId(), (sets) -> {
            Site[] sites = localSiteRepository.loadSites(context);

            int index = 0;

            for (Site site : sites) {
                if (!site.isUserCustom()) {
                    continue;
                }

                TextItem item = new TextItem(index++, site.getName());

                adapter.add(item);

                if (sets == null || sets.size() <= 0) {
                    continue;
                }

                for (BoardSet set : sets) {
                    if (set.getSelector().equals(site.getName())) {
                        adapter.select(item);

                        break;
                    }
                }
            }

            // With no groups at all, the add-group prompt opens instead of an empty sheet; after
            // saving, the sheet is opened again so the new group appears.
            if (adapter.getItemCount() == 0) {
                showAddUsergroup(context, (name) -> {
                    Site[] mySites = localSiteRepository.loadSites(context);

                    mySites = Arrays.copyOf(mySites, mySites.length + 1);

                    Site mySite = new Site(name);

                    mySites[mySites.length - 1] = mySite;

                    mySites = ArrayUtils.moveElement(mySites, mySites.length - 1, 0);

                    localSiteRepository.saveSites(context, mySites);

                    callback.onResult(false);

                    showBoardSetDialog(context, siteId, board, callback);
                });
            } else {
                try {
                    sheet.show();
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Reports the checkbox state only when the add button is pressed; closing reports nothing.
     */
    public static void showOfflineSaveDialog(Context context, Callback<Boolean> callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.alert_post_save, null);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.btnCheckBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, getAlertTheme(context));

        builder.setTitle(R.string.offline);
        builder.setView(view);

        builder.setPositiveButton(R.string.offline_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(checkBox.isChecked());
            }
        });

        builder.setNegativeButton(R.string.close, null);

        builder.create().show();
    }

    /**
     * Shows a non-cancelable progress dialog and returns the loader that drives it. The dialog
     * only closes when onSaved has finished storing the posts.
     */
    public static OfflineDownloader.PostLoader showSaveProgressDialog(Context context, Callback<SaveResult> callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.alert_post_save_progress, null);

        TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        progressBar.setMax(100);
        progressBar.setProgress(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, getAlertTheme(context));

        builder.setTitle(R.string.offline_add);
        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        dialog.show();

        return new OfflineDownloader.PostLoader() {
            @Override
            public void onProgress(float value) {
                // Progress arrives as a fraction: 0.456 becomes 45, shown as "45%".
                progressBar.setProgress((int) (value * 100));

                txtInfo.setText(progressBar.getProgress() + "%");
            }

            @Override
            public void onSaved(List<SavePost> posts, long elapsed) {
                // The dialog is closed and the result sent only after the store confirms the save;
                // count is the number of posts handed in.
                SavePostStore.getInstance().add(context, posts, (result) -> {
                    dialog.cancel();

                    callback.onResult(new SaveResult(posts.size(), elapsed));
                });
            }
        };
    }

    /**
     * Outcome passed to the save callback: how many posts were saved and the elapsed value given
     * to onSaved, unchanged.
     */
    public static class SaveResult {
        private int count;
        private long elapsed;

        public SaveResult(int count, long elapsed) {
            this.count = count;
            this.elapsed = elapsed;
        }

        public int getCount() {
            return count;
        }

        public long getElapsed() {
            return elapsed;
        }
    }
}
