/*
 * Represents one installed app in the lists. It is a DBFlow model stored through the provider's
 * AppItem URI, a Parcelable that can be passed between components, and a Glide target that
 * receives the app's icon bitmap. Label, pinyin and section letter are linked: setting the label
 * recomputes the pinyin, while pinyin and section letter are filled lazily when empty and then
 * cached. freeze and unfreeze change the app's enabled state through CoreFunctions, read back the
 * resulting state and persist the row with update().
 */
package me.galnetra.android.freezer.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import me.galnetra.android.freezer.support.PinyinHelper;

public class AppItem extends com.raizlabs.android.dbflow.structure.provider.BaseProviderModel<AppItem>
        implements Parcelable, com.bumptech.glide.request.target.Target<Bitmap> {

    /**
     * Built from the authority and table name that AppDatabase_Provider matches as code 0, so
     * inserts and updates of this model reach the AppItem table.
     */
    public static final Uri contentUri =
            com.raizlabs.android.dbflow.structure.provider.ContentUtils.buildUriWithAuthority("me.galnetra.android.freezer.provider", new String[]{"AppItem"});
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
    /**
     * Set in extraFlags once the app has been launched from this list.
     */
    public static final int FLAG_LAUNCHED = 1;
    /**
     * Filled by Glide in onResourceReady; it is not written to a parcel, so a copy read from a
     * parcel has no icon.
     */
    Bitmap icon;
    String packageName;
    String label;
    AppState state = AppState.NORMAL;
    me.galnetra.android.freezer.core.AppState freezeState;
    /**
     * Not parcelled either, so it is null in a copy read from a parcel.
     */
    PackageInfo packageInfo;
    int hide = 0;
    int flags = 0;
    String pinyin;
    long lastUpdateTime;
    Intent launchIntent;
    /**
     * Bit set of FLAG_ values such as FLAG_LAUNCHED, kept apart from flags and parcelled last.
     */
    int extraFlags;
    String sectionLetter;
    boolean hidden;
    private com.bumptech.glide.request.Request request;

    public AppItem() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A -1 for either state
     * restores null and any other value is an enum ordinal, so both sides need the same enum
     * constant order.
     */
    protected AppItem(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        int tmpState = in.readInt();
        state = tmpState == -1 ? null : AppState.values()[tmpState];
        int tmpFreezeState = in.readInt();
        freezeState = tmpFreezeState == -1 ? null : me.galnetra.android.freezer.core.AppState.values()[tmpFreezeState];
        hide = in.readInt();
        flags = in.readInt();
        pinyin = in.readString();
        lastUpdateTime = in.readLong();
        launchIntent = in.readParcelable(Intent.class.getClassLoader());
        sectionLetter = in.readString();
        hidden = in.readByte() != 0;
        extraFlags = in.readInt();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    /**
     * Caches the first non-null result. When the package has no launch intent, null is stored and
     * the lookup repeats on the next call.
     */
    public Intent resolveLaunchIntent(PackageManager pm) {
        if (launchIntent != null) {
            return launchIntent;
        }
        launchIntent = pm.getLaunchIntentForPackage(packageName);
        setLaunchIntent(launchIntent);
        return launchIntent;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void markLaunched() {
        // OR keeps the other bits of extraFlags intact, and calling it again changes nothing.
        extraFlags |= FLAG_LAUNCHED;
    }

    public void setLaunchIntent(Intent intent) {
        launchIntent = intent;
    }

    public me.galnetra.android.freezer.core.AppState getFreezeState() {
        return freezeState;
    }

    public void setFreezeState(me.galnetra.android.freezer.core.AppState freezeState) {
        this.freezeState = freezeState;
    }

    public AppState getState() {
        return state;
    }

    public void setState(AppState state) {
        this.state = state;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        // Keeps pinyin in step with the label, so getPinyin returns the new value rather than a
        // cached one.
        this.pinyin = PinyinHelper.toPinyin(label);
    }

    public String getPinyin() {
        // Fills pinyin from the trimmed label only when the field is empty, then caches it.
        if (TextUtils.isEmpty(pinyin)) {
            pinyin = PinyinHelper.toPinyin(label.trim());
        }
        return pinyin;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageid) {
        this.packageName = packageid;
    }

    @Override
    public String toString() {
        return "AppItem{" +
                "packageid='" + packageName + '\'' +
                ", label='" + label + '\'' +
                ", state=" + state +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }

    /**
     * Disables the package, then reads the state back from CoreFunctions rather than assuming
     * success, stores it and saves the row; unfreeze follows the same steps with enable.
     */
    public me.galnetra.android.freezer.core.AppState freeze(Context context) {
        me.galnetra.android.freezer.core.CoreFunctions.disableApp(context, packageName);
        freezeState = me.galnetra.android.freezer.core.CoreFunctions.getAppState(context, packageName);
        update();
        return freezeState;
    }

    public me.galnetra.android.freezer.core.AppState unfreeze(Context context) {
        me.galnetra.android.freezer.core.CoreFunctions.enableApp(context, packageName);
        freezeState = me.galnetra.android.freezer.core.CoreFunctions.getAppState(context, packageName);
        update();
        return freezeState;
    }

    @Override
    public Uri getInsertUri() {
        return contentUri;
    }

    @Override
    public Uri getUpdateUri() {
        return contentUri;
    }

    /**
     * Computed once from the label's pinyin and cached. The first character, uppercased, is kept
     * if it is a letter A to Z, otherwise "#"; a pinyin starting with "w" gives "W" and one
     * starting with "3" gives "#".
     */
    public String getSectionLetter() {
        if (TextUtils.isEmpty(sectionLetter)) {
            String pinyinLabel = PinyinHelper.toPinyin(this.label);

            String initial = String.valueOf(pinyinLabel.charAt(0));

            if (TextUtils.isEmpty(initial)) {
                sectionLetter = "#";
            } else {
                initial = initial.toUpperCase();
                String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                if (letters.contains(initial)) {
                    sectionLetter = initial;
                } else {
                    sectionLetter = "#";
                }
            }
        }
        return sectionLetter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeInt(freezeState == null ? -1 : freezeState.ordinal());
        dest.writeInt(hide);
        dest.writeInt(this.flags);
        dest.writeString(pinyin);
        dest.writeLong(lastUpdateTime);
        // Passes the Parcelable flags argument, not the field this.flags written above.
        dest.writeParcelable(launchIntent, flags);
        dest.writeString(sectionLetter);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
        dest.writeInt(extraFlags);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {

    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {

    }

    /**
     * Glide delivers the loaded bitmap here; only the icon field is set.
     */
    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        icon = resource;
    }

    @Override
    public void setRequest(com.bumptech.glide.request.Request request) {
        this.request = request;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    /**
     * Asks Glide for a square bitmap at the system's standard app icon size; if that dimension is
     * 48 px, the request is 48 by 48.
     */
    @Override
    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        final int overrideSize = Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
        cb.onSizeReady(overrideSize, overrideSize);

    }

    @Override
    public void onStart() {

    }

    @Override
    public com.bumptech.glide.request.Request getRequest() {
        return request;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * List state of a row, separate from the core AppState kept in freezeState; its ordinals are
     * written to parcels.
     */
    public enum AppState {
        NORMAL,
        ACTIVE,
        IGNORE,
    }
}
