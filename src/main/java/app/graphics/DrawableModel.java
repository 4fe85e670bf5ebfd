/*
 * Models a drawable as a resource id, a content-description id and an optional ColorFilter,
 * compared by value. The base constructor is private, so only nested types such as Drawable can
 * extend it.
 */
package app.graphics;

import androidx.compose.ui.graphics.ColorFilter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class DrawableModel {
  /**
   * The marker argument is ignored, and Drawable passes null here.
   */
  public DrawableModel(DefaultConstructorMarker marker) {
    this();
  }

  private DrawableModel() {
  }

  /**
   * Represents any drawable identified by an id of a resource the drawable is provided from and a {@link ColorFilter}
   * that is applied to it.
   */
  public static final class Drawable extends DrawableModel {
    public static final int $stable;
    private final int id, contentDescription;
    private final ColorFilter colorFilter;

    static {
      $stable = 0;
    }

    public Drawable(int id, int contentDescription, ColorFilter colorFilter) {
      super(null);
      this.id = id;
      this.contentDescription = contentDescription;
      this.colorFilter = colorFilter;
    }

    public ColorFilter getColorFilter() {
      return this.colorFilter;
    }

    public int getContentDescription() {
      return this.contentDescription;
    }

    public int getId() {
      return this.id;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof Drawable)) return false;
      var that = (Drawable) other;
      if (this.id != that.id) return false;
      if (this.contentDescription != that.contentDescription) return false;
      // Intrinsics.areEqual treats two null filters as equal, so a missing filter matches only
      // another missing filter.
      if (!Intrinsics.areEqual(this.colorFilter, that.colorFilter)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same three fields equals compares, with a null filter adding 0, so equal
      // drawables hash equally. Example: id 1, description 2, no filter gives (31*1+2)*31 = 1023.
      var result = id;
      result = 31 * result + contentDescription;
      result = 31 * result + (colorFilter == null ? 0 : colorFilter.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "Drawable(id=" + id + ", contentDescription=" + contentDescription + ", " + "colorFilter=" + colorFilter + ")";
    }

    // Default-argument constructor: mask bit value 4 means the color filter was omitted.
    public Drawable(int id, int contentDescription, ColorFilter colorFilter, int mask, DefaultConstructorMarker marker) {
      // Example: mask 4 drops any passed filter to null, and mask 0 keeps it.
      this(id, contentDescription, (mask & 4) != 0 ? null : colorFilter);
    }
  }
}
