package javax.swing.text;

/**
 * Interface representing a document model that can be styled without depending on AWT or Swing.
 * <p>
 * This interface mirrors the core method signatures of {@link StyledDocument} but avoids
 * references to {@code java.awt.Color}, {@code java.awt.Font}, {@code javax.swing.*},
 * and similar AWT/Swing-specific classes.
 * <p>
 * Implementations of this interface can be used in scenarios where AWT dependencies
 * are undesirable or unavailable, enabling a cleaner separation between styling logic
 * and UI rendering.
 */
public interface IStyledDocumentWithoutAWT extends Document {
	/**
	 * Adds a new style with the given name and parent style to the internal style table.
	 */
	Style addStyle(String nm, Style parent);

	/**
	 * Removes the named style from the associated logical style list.
	 */
	void removeStyle(String nm);

	/**
	 * Returns the style with the given name, or {@code null} if not found.
	 */
	Style getStyle(String nm);

	/**
	 * Sets character attributes for a range of text.
	 */
	void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace);

	/**
	 * Sets paragraph attributes for a range of text.
	 */
	void setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace);

	/**
	 * Associates a logical style with a text position.
	 */
	void setLogicalStyle(int pos, Style s);

	/**
	 * Returns the logical style associated with the given position.
	 */
	Style getLogicalStyle(int p);

	/**
	 * Returns the paragraph element that contains the given position.
	 */
	Element getParagraphElement(int pos);

	/**
	 * Returns a character element based at the given position.
	 */
	Element getCharacterElement(int pos);
}
