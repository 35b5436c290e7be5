package nz.ac.talretix.kalman;

import org.a.a.a.f.c;
import org.a.a.a.f.s;

public class MatrixOps {
  /**
   * Returns a new matrix of the same size as from, with value subtracted from every entry.
   */
  public static s subtractScalar(double value,
                                      s from) {
    int rows = from.d();
    int columns = from.e();
    s to = new c(rows, columns);

    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        to.a(i, j, from.b(i, j) - value);
      }
    }

    return to;
  }

  public static s diagonal(s from) {
    // Only entries (i, i) up to the smaller dimension are read, so a 3x2 input gives a 1x2 result.
    int min = Math.min(from.d(), from.e());
    s to = new c(1, min);

    for (int i = 0; i < min; i++) {
      to.a(0, i, from.b(i, i));
    }

    return to;
  }

  public static s fromArray(double[] from) {
    return new c(from);
  }

  /** Places the given matrices along the diagonal of a new, otherwise zero matrix. */
  public static s blockDiagonal(s[] from) {
    int rows = 0;
    int columns = 0;

    for (s x : from) {
      rows += x.d();
      columns += x.e();
    }

    s to = new c(rows, columns);
    int toX = 0;
    int toY = 0;

    // Each block starts just past the previous block's last row and column. For example, a 2x2
    // block then a 1x1 block fill rows 0-1, then row 2, of a 3x3 result.
    for (int i = 0; i < from.length; i++) {
      s block = from[i];
      int blockRows = block.d();
      int blockColumns = block.e();

      for (int y = 0; y < blockRows; y++) {
        for (int x = 0; x < blockColumns; x++) {
          to.a(toX + y, toY + x, block.b(y, x));
        }
      }

      toX += blockRows;
      toY += blockColumns;
    }

    return to;
  }
}
