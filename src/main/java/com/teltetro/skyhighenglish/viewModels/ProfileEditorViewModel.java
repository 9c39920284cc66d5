/*
 * Holds the user's profile for an editing screen, loading it on a background thread the first time
 * it is requested and exposing a loading flag alongside it. Each setter changes the loaded object
 * in place and re-posts it so observers refresh. Setters do nothing until a load has delivered a
 * profile.
 */
package com.teltetro.skyhighenglish.viewModels;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.BuddyData;

public class ProfileEditorViewModel extends ViewModel {
    private MutableLiveData<BuddyData> profile;

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(true);

    public MutableLiveData<BuddyData> getUser() {
        // getUser must run before the setters or reload, because they use profile without creating
        // it.
        if (profile == null) {
            profile = new MutableLiveData<>();
            loadProfile();
        }
        return profile;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public void setCountry(String country) {
        BuddyData buddy = profile.getValue();
        if (buddy == null) return;
        buddy.setCountry(country);
        profile.postValue(buddy);
    }

    public void setDOB(long timestamp) {
        BuddyData buddy = profile.getValue();
        if (buddy == null) return;
        buddy.setDob(timestamp);
        profile.postValue(buddy);
    }

    public void setDP(String url) {
        BuddyData buddy = profile.getValue();
        if (buddy == null) return;
        buddy.setDpUrl(url);
        profile.postValue(buddy);
    }

    public void reload() {
        loadProfile();
    }

    private void loadProfile() {
        new Thread(() -> {
            loading.postValue(true);
            final NetworkJobs networkJobs = new NetworkJobs();
            final BuddyData buddy = networkJobs.getMyProfile();
            // A fixed one-second pause before posting keeps the loading flag true for at least
            // that long.
            SystemClock.sleep(1000);
            profile.postValue(buddy);
            loading.postValue(false);
        }).start();
    }
}
