package TorviRen;

import java.util.Iterator;

/**
 * Converts values to another type on the fly.
 *
 * @param <OUT_T> Typeof values returned by the iterator.
 * @param <IN_T> Typeof values returned by the source iterator.
 */
abstract class TransformingIterator<OUT_T, IN_T> implements Iterator<OUT_T> {

  /**
   * Iterator that provides values.
   */
  private Iterator source = null;

  /**
   * Convert a value into the iterator's type of
   * values from the source type.
   */
  protected abstract OUT_T transform(IN_T value);

  /**
   * Do not remove elements from source collection?
   */
  protected boolean readOnly = false;

  /**
   * Provide the iterator that supplies the data to convert.
   *
   * @param sourceIterator Supplies the values to convert.
   * @param readOnlyIn     read only
   */
  public TransformingIterator(Iterator sourceIterator, boolean readOnlyIn) {
    source = sourceIterator;
    readOnly = readOnlyIn;
  }

  /**
   * Converts an object; null stays null.
   *
   * @param anObject Object to convert to the iterator's type.
   */
  protected final OUT_T convert(IN_T anObject) {
    // Null is passed through without calling transform, so subclasses never receive null.
    return anObject == null ? null : transform(anObject);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasNext() {
    return source.hasNext();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public OUT_T next() {
    // The cast is unchecked. Element types are not verified here.
    return convert((IN_T) source.next());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void remove() {
    // In read-only mode this throws before touching the source. Otherwise removal follows the
    // source iterator's own rules.
    if (readOnly) {
      throw new UnsupportedOperationException(
          "Operation prohibited: collection is read-only.");
    }
    source.remove();
  }

}
