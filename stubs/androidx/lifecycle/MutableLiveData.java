// Stand-in for androidx.lifecycle.MutableLiveData under its readable name; the code lives in androidx.lifecycle.z_2.
package androidx.lifecycle;

public class MutableLiveData extends z_2 {
    public MutableLiveData(Object value) {
        super(value);
    }

    public MutableLiveData() {
        super();
    }
}
