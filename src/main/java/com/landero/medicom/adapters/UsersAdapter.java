/*
 * Lists user profiles, each row showing a name, a gender and age line, a circular photo, an
 * active-user marker, and edit and delete buttons. The context is cast both to Activity, for
 * starting the edit screen for a result, and to OnUserChangedListener, so the host must be both.
 * Editing opens UserEditActivity with the user as an extra. Deleting asks for confirmation,
 * removes the user's measurements if any and then the user from the database, and drops the entry
 * from the backing list. Tapping a row makes that user current in MediComPrefs and then tells the
 * listener.
 */
package com.landero.medicom.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.landero.medicom.R;
import com.landero.medicom.activities.UserEditActivity;
import com.landero.medicom.activities.UsersActivity;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.Common;
import com.landero.medicom.util.MediComPrefs;

import java.util.ArrayList;
import java.util.Calendar;

public class UsersAdapter extends ArrayAdapter<UserInfoModel> {

    /**
     * The backing list: getCount reads its size and the delete action removes entries from it
     * directly.
     */
    private ArrayList<UserInfoModel> users;
    private Activity context;
    private OnUserChangedListener callback;

    public interface OnUserChangedListener{
        void onUserSelected();
    }

    public UsersAdapter(Context context, ArrayList<UserInfoModel> users) {
        super(context, R.layout.activity_user_show, users);
        this.users = users;
        // A context that is not an Activity, or does not implement OnUserChangedListener, makes
        // the constructor throw ClassCastException.
        this.context = (Activity)context;
        callback = (OnUserChangedListener) context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfoModel getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change when an earlier user is deleted.
        return i;
    }

    private class ViewHolder {
        TextView userName;
        ImageView userPicture;
        TextView userListGenderAndAge;
        ImageButton edit;
        ImageButton delete;
        ImageView imgActiveUser;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final UserInfoModel user = getItem(position);

        // New rows are inflated and tagged with a ViewHolder; recycled rows reuse their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.activity_user_show, parent, false);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.imgActiveUser = (ImageView) convertView.findViewById(R.id.imgActiveUser);
            holder.userListGenderAndAge = (TextView) convertView.findViewById(R.id.tvGenderAndAge);
            holder.userPicture = (ImageView) convertView.findViewById(R.id.imgUserListPicture);
            holder.edit = (ImageButton) convertView.findViewById(R.id.btnEdit);
            holder.delete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.userName.setText(user.getUserName());

        // The stored value is subtracted from the current year; a stored value of zero means
        // unknown, and the branches below guard that case.
        int userAge = Calendar.getInstance().get(Calendar.YEAR) - user.getUserAge();
        String userGender = Common.returnStringValueForGender(context, user.getUserGender());

        // Gender codes 1 and 2 are the known genders. With a nonzero age the line reads "gender, N
        // years"; the next branch covers age with an empty gender string, and the one after covers
        // gender alone.
        if (user.getUserAge() != 0 && (user.getUserGender() == 2 || user.getUserGender() == 1)) {
            //show text if both gender and age are present
            holder.userListGenderAndAge.setText(userGender + ", " + String.valueOf(userAge) + " " + context.getString(R.string.user_years_old));
        }

        if (user.getUserAge() != 0 && userGender.equals("")) {
            //show text if only age is present
            holder.userListGenderAndAge.setText(String.valueOf(userAge) + " " + context.getString(R.string.user_years_old));
        }

        if (user.getUserAge() == 0 && (user.getUserGender() == 2 || user.getUserGender() == 1)) {
            //show text if only gender is present
            holder.userListGenderAndAge.setText(userGender);
        }

        // Hidden only when neither age nor gender text is available.
        holder.userListGenderAndAge.setVisibility((user.getUserAge() == 0 && userGender.equals("")) ? View.INVISIBLE : View.VISIBLE);

        // Visitors cannot be edited, so the button is hidden for them.
        holder.edit.setVisibility(user.isVisitor() ? View.INVISIBLE : View.VISIBLE);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserEditActivity.class);
                // The whole model goes into the intent under the key "data".
                intent.putExtra("data", user);
                // The request code lets the activity recognise the result coming back from
                // UserEditActivity.
                context.startActivityForResult(intent, UsersActivity.USER_EDIT_ACTIVITY_REQUEST_CODE);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked when delete is clicked; the result picks the dialog message and decides
                // whether measurements are deleted on confirm.
                final boolean hasMeasurements = MeasurementManager.userHasMeasurements(DBOpenHelper.getSQLiteDatabase(context), user.getId());

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.delete_title_dialog);

                if (hasMeasurements) {
                    // User has measurements, warn user first.
                    dialog.setMessage(R.string.delete_message_to_delete_all_dialog);
                } else {
                    dialog.setMessage(R.string.delete_message_dialog);
                }

                dialog.setPositiveButton(R.string.delete_positive_button_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user's measurements are removed before the user row.
                        if (hasMeasurements) {
                            // First delete user's measurements, then user.
                            MeasurementManager.deleteAllMeasurementsForUser(DBOpenHelper.getSQLiteDatabase(context), user.getId());
                            Toast.makeText(context, R.string.delete_user_and_measurements_toast, Toast.LENGTH_LONG).show();
                        } else {
                            // only delete user.
                            Toast.makeText(context, R.string.delete_user_toast, Toast.LENGTH_LONG).show();
                        }

                        // position was captured when the row was bound; notifyDataSetChanged then
                        // rebinds every row so the remaining rows get fresh positions.
                        UserInfoManager.delete(DBOpenHelper.getSQLiteDatabase(context), user.getId());
                        users.remove(position);
                        UsersAdapter.this.notifyDataSetChanged();
                    }
                });
                dialog.setNegativeButton(R.string.delete_negative_button_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; nothing is deleted.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
            }
        });

        final ImageView picture = holder.userPicture;

        if (user.getUserImage() != null) {

            // Loads the stored image, crops it to fill, and replaces Glide's default bitmap
            // setting so the picture is shown as a circle.
            Glide.with(context)
                    .load(user.getUserImage())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(picture) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(UsersAdapter.this.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            picture.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            // Clearing cancels any pending load on this recycled ImageView, so another user's
            // photo cannot arrive late, and then the default person icon is set.
            Glide.clear(holder.userPicture);
            holder.userPicture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_white_48dp));
        }

        final MediComPrefs prefs = MediComPrefs.getPreferences();

        // The marker shows only on the current user; delete is hidden for the current user and for
        // visitors.
        holder.imgActiveUser.setVisibility(prefs.getCurrentUserId() == user.getId() ? View.VISIBLE : View.INVISIBLE);
        holder.delete.setVisibility(prefs.getCurrentUserId() == user.getId() || user.isVisitor() ? View.INVISIBLE : View.VISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when a different user is tapped: it stores the id and name, redraws
                // the rows so the marker moves, then notifies the listener.
                if (prefs.getCurrentUserId() != user.getId()){
                    prefs.setCurrentUserId(user.getId());
                    prefs.setCurrentUserName(user.getUserName());
                    notifyDataSetChanged();
                    callback.onUserSelected();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row can be clicked.
        return true;
    }

}
