// Stand-in for androidx.core.content.ContextCompat (readable name colors.ColorUtils): getColor.
package colors;

import androidx.core.content.ContextCompat;

public class ColorUtils extends ContextCompat {
}
