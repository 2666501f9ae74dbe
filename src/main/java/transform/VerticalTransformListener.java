package transform;

/**
 * Marks the owner of a vertical ExtendedViewPager whose page transformer (TaggedDelegate kind 18)
 * moves the owner's toolbar, floating button and bottom view with the pages: the diary's day page
 * (DiaryDayFragment).
 */
public interface VerticalTransformListener {
}
