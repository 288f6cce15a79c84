/*
 * Shows a dialog for typing a new tag name, checks the text on every edit, and passes an accepted
 * name that is not already known to a listener. newInstance stores the hosting activity, the stamp
 * manager taken from the application, the given state (cast to the listener) and the list of all
 * tags. showManageTagDialog shows the fragment, onCreateDialog builds the view through
 * addTagDiaglog, and onStart sets the first state of the Add button. The text watcher keeps the
 * last accepted text and selection so it can roll back bad input. CanTagBeAddAll and
 * CanTagBeAddPhoto check tag limits before this dialog is used, warning and returning false when a
 * limit is reached.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teltario.ephoto.R;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.List;

public class TagDialogFragment extends DialogFragment {
    /**
     * Bundle keys for saved dialog data.
     */
    private static final String DATA_DIALOG_BACK_ID = "key for dialog back";
    private static final String DATA_TAG_DIALOG_ID = "key for tag id of dialog";
    private static final String DATA_TAG_NAME = "key for tag name of dialog";
    /**
     * Most tags allowed in the whole pool, checked against the size of mTagsAllList in
     * CanTagBeAddAll.
     */
    public static final int TAG_POOL_LIMIT = 50;
    private EditText mEditText;

    /**
     * Most tags allowed per photo, checked against the count passed to CanTagBeAddPhoto.
     */
    public static final int TAGS_MAX = 10;

    public static final int TAGS_LENGTH_MAX = 20;

    private AbstractEPhotoActivity mActivity;

    private EPhotoStampManager mEPhotoStampManager;

    private List<String> mTagsAllList = null;

    /**
     * Validates the name after each edit: input that is too long or holds a forbidden character is
     * rolled back to the last accepted text; otherwise the Add button is enabled only for a
     * non-blank name.
     */
    TextWatcher mTextListener = new TextWatcher() {
        // Last accepted text and selection; updated only in the two accepting branches, so a
        // rollback always returns to the most recent good state.
        private CharSequence mPrevCharSequence = null;
        private int mPrevSelectionStart = 0;
        private int mPrevSelectionEnd = 0;

        @Override
        public void afterTextChanged(Editable s) {
            String title;
            String msg;
            AlertDialog d = (AlertDialog) getDialog();
            String name = mEditText.getText().toString();
            // The length limit comes from the tag_max_length resource, not from TAGS_LENGTH_MAX.
            int inputLimit = getActivity().getResources()
                    .getInteger(R.integer.tag_max_length);

            if(name.length() > inputLimit) {
                title = getString(R.string.tag_warn_dialog_toolong_title);
                msg = getString(R.string.tag_warn_dialog_toolong_msg);
                showWarnDialog(title, msg);

                // The watcher is removed while the old text is restored, because setText would
                // otherwise call afterTextChanged again from inside itself.
                mEditText.removeTextChangedListener(mTextListener);
                mEditText.setText(mPrevCharSequence);
                mEditText.addTextChangedListener(mTextListener);
                // The cursor or selection goes back to where it was before the rejected edit, not
                // to the start of the field.
                mEditText.setSelection(mPrevSelectionStart, mPrevSelectionEnd);

            } else if ( (name.contains("/") ) || (name.contains("\"") )
                    || (name.contains("{") ) || (name.contains("}") )
                    || (name.contains(",") ) )  {
                title = getString(R.string.dialog_tags_slash_title);
                String symbol = "/ \" { } ,";
                msg = String.format(getString(R.string.dialog_tags_slash_msg), symbol);

                showWarnDialog(title, msg);
                mEditText.removeTextChangedListener(mTextListener);
                mEditText.setText(mPrevCharSequence);
                mEditText.addTextChangedListener(mTextListener);
                mEditText.setSelection(mPrevSelectionStart, mPrevSelectionEnd);

            } else if (name.isEmpty() || isAllBlank(name)) {
                d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                mPrevCharSequence = s.toString();
                mPrevSelectionStart = mEditText.getSelectionStart();
                mPrevSelectionEnd = mEditText.getSelectionEnd();

            } else {
                d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                mPrevCharSequence = s.toString();
                mPrevSelectionStart = mEditText.getSelectionStart();
                mPrevSelectionEnd = mEditText.getSelectionEnd();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private TagDialogListener mListener;

    /**
     * Receives a new tag name that passed the duplicate checks in saveTagToDB.
     */
    public interface TagDialogListener {
        void notifyTagsDataChanged(String name);
    }

    public TagDialogFragment() {
    }

    /**
     * Casts the state to TagDialogListener, so a state that does not implement it throws
     * ClassCastException here.
     */
    private TagDialogFragment(AbstractEPhotoActivity activity, ActivityState state, List<String> tagsAllList) {
        if (mActivity == null) mActivity = activity;
        if (mEPhotoStampManager == null)
            mEPhotoStampManager = ((EPhotoApp) ((Activity) mActivity).getApplication()).getEPhotoStampManager();
        if (mListener == null)
            mListener = (TagDialogListener) state;
        mTagsAllList = tagsAllList;
    }

    public static TagDialogFragment newInstance(AbstractEPhotoActivity activity, ActivityState state,
                                                List<String> tagsAllList) {
        return new TagDialogFragment(activity, state, tagsAllList);
    }

    /**
     * Each button is added only when its text id is above -1 and its listener is not null, so
     * passing -1 or null leaves that button out.
     */
    public static AlertDialog.Builder initializeDialogBuilder(Context context, String title,
                                                              String message, int positiveTextId,
                                                              int negativeTextId, DialogInterface.OnClickListener positiveListener,
                                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AsusThemeUtility.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveTextId > -1 && positiveListener != null) {
            builder.setPositiveButton(positiveTextId, positiveListener);
        }
        if (negativeTextId > -1 && negativeListener != null) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }
        return builder;
    }

    /**
     * Shows a message with a single OK button; the negative id -1 and null listener leave out the
     * second button, and the OK listener does nothing beyond the dialog closing on the click.
     */
    public void showWarnDialog(String title, String msg) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // Nothing is shown when no activity was given, as with a fragment made through the empty
        // constructor.
        if (mActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                                                                           mActivity.getAndroidContext(),
                                                                           AsusThemeUtility.DialogTheme));
            initializeDialogBuilder(mActivity.getAndroidContext(), title,
                                    msg, R.string.tag_warn_dialog_ok_btn, -1,
                    onClickListener, null)
                    .show();
        }
    }

    /**
     * Returns true while the pool has room; with 49 tags it returns true, with 50 it warns and
     * returns false.
     */
    public boolean CanTagBeAddAll(int pathNum) {
        boolean tagCanBeAdded = false;
        int tag_list_size = mTagsAllList.size();

        if (tag_list_size >= TAG_POOL_LIMIT) {
            String title = mActivity.getResources()
                    .getString(R.string.tag_warn_dialog_limitation_title);
            String msg = String.format(mActivity.getResources()
                            .getString(R.string.tag_warn_dialog_limitation_msg), TAG_POOL_LIMIT);
            String msg2;
            // A pathNum above 1 picks the message text for several items, otherwise the text for
            // one item is used.
            if (pathNum > 1) {
                msg2 = mActivity.getResources()
                        .getString(R.string.dialog_tag_multi_add_number_msg);
            } else {
                msg2 = mActivity.getResources()
                        .getString(R.string.dialog_tag_add_number_msg);
            }

            // The warning is the formatted limit message followed by the add-number message chosen
            // above.
            msg = msg + msg2;

            showWarnDialog(title, msg);
        } else {
            tagCanBeAdded = true;
        }
        return tagCanBeAdded;
    }

    /**
     * Same pattern for a single photo: a maxTagNum of 9 returns true, while 10 or more warns and
     * returns false.
     */
    public boolean CanTagBeAddPhoto(int pathNum, int maxTagNum) {
        boolean tagCanBeAdded = false;
        String msg;
        if (maxTagNum >= TAGS_MAX) {
            String title = mActivity.getResources().getString(R.string.dialog_tags_max_title);
            if (pathNum > 1) {
                msg = String.format(mActivity.getResources().getString(R.string.dialog_tags_multi_max_msg), TAGS_MAX);
                msg += mActivity.getResources().getString(R.string.dialog_tag_multi_add_number_msg);
            } else {
                msg = String.format(mActivity.getResources().getString(R.string.dialog_tags_max_msg), TAGS_MAX);
                msg += mActivity.getResources().getString(R.string.dialog_tag_add_number_msg);
             }
            showWarnDialog(title, msg);
        } else {
            tagCanBeAdded = true;
        }
        return tagCanBeAdded;
    }

    public void showManageTagDialog() {
        show(((Activity) mActivity).getFragmentManager(), "add tag dialog");
    }

    /**
     * The builder uses a themed context so the dialog takes the alert dialog theme.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context mContext =  new ContextThemeWrapper(getActivity(),AsusThemeUtility.AlertDialogTheme);
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        addTagDiaglog(b);
        return b.create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the AlertDialog buttons can be fetched only after
        // that, so the button state is set after this call.
        super.onStart();
        AlertDialog d = (AlertDialog)getDialog();

        // The field starts empty, so Add stays disabled until the watcher sees a non-blank name.
        if(mEditText.length() == 0)
            d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // A fragment made through the empty constructor has neither the stamp manager nor the tag
        // list, so it closes instead of running without them.
        if (mEPhotoStampManager == null || mTagsAllList == null){
            d.dismiss();
        }
    }

    private void addTagDiaglog(AlertDialog.Builder b) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.asus_tag_add_edit_dialog, null);
        mEditText = (EditText) view.findViewById(R.id.tag_add_edit_title);
        b.setTitle(getString(R.string.tag_add_dialog_title));
        b.setView(view);
        // On Add, the typed name goes through saveTagToDB and a preference is set through
        // EPhotoUtils, whether or not the name was new.
        b.setPositiveButton(getString(R.string.tag_add_dialog_add_btn),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // add the tag unless it already exists
                    String title = mEditText.getText().toString();
                    Bundle backData = new Bundle();
                    saveTagToDB(title);
                    EPhotoUtils.setAlreadyInTagedPref((Context) mActivity);
                }
        });
        b.setNegativeButton(getString(R.string.tag_add_dialog_cancel_btn),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
        });
        mEditText.addTextChangedListener(mTextListener);

        mEditText.requestFocus();
        // set virtual keyboard to pop up
        mEditText.post(new Runnable() {
            public void run() {
                if (mActivity != null) {
                    InputMethodManager imm = (InputMethodManager) ((Activity) mActivity).
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Only the space character counts as blank; for " a" the loop stops at index 1 and returns
     * false.
     */
    private boolean isAllBlank(String title) {
        boolean isBlank = true;
        for (int i = 0; i < title.length(); i++) {
            if (title.charAt(i) != ' ') {
                isBlank = false;
                break;
            }
        }
        return isBlank;
    }

    /**
     * A name counts as existing if the stamp manager reports it or the in-memory list holds an
     * equal string, so the match is exact and case-sensitive; an existing name is dropped without
     * a message.
     */
    private void saveTagToDB(String name) {
        boolean tagEqualsCheck = false;

        tagEqualsCheck = mEPhotoStampManager.isTagExisted(name);

        if (mTagsAllList.contains(name))
        tagEqualsCheck = true;

        if (!tagEqualsCheck)
            mListener.notifyTagsDataChanged(name);
    }
}
