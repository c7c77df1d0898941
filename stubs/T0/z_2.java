// Stand-in for androidx.work.Tracer (R8 name T0.z), the default one that writes android.os.Trace sections.
package T0;

import android.os.Trace;

public class z_2 {
    public boolean isEnabled() {
        return Trace.isEnabled();
    }

    public void beginSection(String label) {
        Trace.beginSection(label);
    }

    public void endSection() {
        Trace.endSection();
    }
}
