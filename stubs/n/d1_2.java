// Stand-in for androidx.appcompat.widget.Toolbar.OnMenuItemClickListener (R8 name n.d1).
package n;

public interface d1_2 extends android.widget.Toolbar.OnMenuItemClickListener {
}
