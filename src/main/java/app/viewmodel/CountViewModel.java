/*
 * Holds a counter as LiveData whose value is set to 0 in the constructor, so observers first
 * receive 0 rather than no value.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class CountViewModel extends ViewModel {

    public MutableLiveData<Integer> count = new MutableLiveData<>();

    public CountViewModel() {
        count.setValue(0);
    }

    public final LiveData<Integer> getCount() {
        return count;
    }
}
