/*
 * Lists a directory's files on a background task and deletes the user's selected paths on another,
 * showing a progress dialog during each. Subclasses give mOnSelectFileListener to their adapters,
 * which fills mSelectPaths. initList leads to refreshList with the sorted files, and delItems asks
 * for confirmation, then leads to delCompleteHandler with the number deleted. Both tasks share
 * mProgressDialog: each completion dismisses it and sets it to null, and delItemsHandler uses that
 * null state to tell its first call from later progress updates.
 */
package com.renletix.microclass.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.renletix.microclass.Model.FileListComparator;
import com.renletix.microclass.R;
import com.renletix.microclass.listeners.OnSelectFileListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class FileBase extends Fragment {
    protected ProgressDialog mProgressDialog;
    /**
     * Sets the order of the listed files; it is applied on the background thread in GetFilesTask.
     */
    private FileListComparator mFileListComparator = new FileListComparator();
    /**
     * Holds each path at most once; DelFilesTask empties it from the front, so it is always empty
     * after a deletion run.
     */
    protected ArrayList<String> mSelectPaths = new ArrayList<String>();
    /**
     * select skips a path that is already present; unselect of a path that is absent leaves the
     * list unchanged, because ArrayList.remove(Object) just returns false.
     */
    protected OnSelectFileListener mOnSelectFileListener = new OnSelectFileListener() {
        @Override
        public void select(String path) {
            if(!mSelectPaths.contains(path)){
                mSelectPaths.add(path);
            }
        }

        @Override
        public void unselect(String path) {
            mSelectPaths.remove(path);
        }
    };

    protected void initList(String dir){
        // The dialog is indeterminate and is kept in the field so GetFilesTask.onPostExecute can
        // dismiss it.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait_get_list), true);
        new GetFilesTask().execute(dir);
    }

    protected void delItems(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.title));
        // With nothing selected, the dialog only prompts for a selection, and its OK button starts
        // nothing.
        if(mSelectPaths.size() > 0) {
            // The count fills the format string, so three selected paths put 3 into the message.
            alert.setMessage(String.format(getString(R.string.title_delete_items), mSelectPaths.size()));
            alert.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // mProgressDialog is null after the listing dialog is dismissed, so
                            // progress 0 shows a new dialog and starts DelFilesTask.
                            delItemsHandler(0);
                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel), null);
        }else {
            alert.setMessage(getString(R.string.please_select_del));
            alert.setPositiveButton(getString(R.string.confirm), null);
        }
        alert.show();
    }

    /**
     * Serves two roles: a null dialog means a new run, so it shows one and starts the task;
     * otherwise it only updates the message, so after two deletions the message shows 2.
     */
    private void delItemsHandler(int progress){
        String msg = String.format(getString(R.string.wait_del_items), progress);
        if(mProgressDialog == null){
            mProgressDialog = ProgressDialog.show(this.getActivity(), "", msg, true);
            new DelFilesTask().execute();
        }else {
            mProgressDialog.setMessage(msg);
        }
    }

    protected void dismissProgressDialog(){
        if(mProgressDialog != null){
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            // Clearing the reference is what lets the next delItemsHandler call start a new
            // deletion instead of just changing a message.
            mProgressDialog = null;
        }
    }

    /**
     * Called on the UI thread with the sorted array, which is empty rather than null when nothing
     * could be listed.
     */
    public abstract void refreshList(File[] files);

    /**
     * Called on the UI thread after the dialog is gone, with the count of files whose delete
     * returned true.
     */
    public abstract void delCompleteHandler(int delItems);

    private class GetFilesTask extends AsyncTask<String, Void, File[]>{
        @Override
        protected File[] doInBackground(String... params) {
            // params[0] is the directory path passed by initList.
            File[] files = new File(params[0]).listFiles();
            // listFiles() yields null when the directory is missing or unreadable
            if(files == null){
                return new File[0];
            }
            Arrays.sort(files, mFileListComparator);
            return files;
        }

        @Override
        protected void onPostExecute(File[] result) {
            dismissProgressDialog();
            refreshList(result);
        }
    }

    private class DelFilesTask extends AsyncTask<Void, Integer, Integer>{
        @Override
        protected Integer doInBackground(Void... params) {
            int delItems = 0;
            // Each path is taken once and removed whether or not its delete succeeds, so failures
            // are dropped silently and not counted.
            while(mSelectPaths.size() > 0){
                File file = new File(mSelectPaths.remove(0));
                if(file.delete()){
                    delItems += 1;
                    // Progress is published only on success: with three paths where the second
                    // fails, it reports 1, then 2, and the task returns 2.
                    publishProgress(delItems);
                }
            }
            return delItems;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread while the dialog exists, so this call only changes the
            // message.
            delItemsHandler(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissProgressDialog();
            delCompleteHandler(result);
        }
    }
}
