/*
 * Static helpers that each build a new matrix: every entry shifted by a scalar, the main diagonal
 * as a row, an array as a column, or several blocks laid along a diagonal.
 */
package nz.ac.talretix.kalman;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class MatrixOps {
  public static RealMatrix subtractScalar(double value,
                                      RealMatrix from) {
    int rows = from.getRowDimension();
    int columns = from.getColumnDimension();
    RealMatrix to = new Array2DRowRealMatrix(rows, columns);

    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        to.setEntry(i, j, from.getEntry(i, j) - value);
      }
    }

    return to;
  }

  public static RealMatrix diagonal(RealMatrix from) {
    // A 3×2 input gives a 1×2 row holding entries (0,0) and (1,1).
    int min = Math.min(from.getRowDimension(), from.getColumnDimension());
    RealMatrix to = new Array2DRowRealMatrix(1, min);

    for (int i = 0; i < min; i++) {
      to.setEntry(0, i, from.getEntry(i, i));
    }

    return to;
  }

  public static RealMatrix fromArray(double[] from) {
    // The array constructor makes an n×1 column, one row per element.
    return new Array2DRowRealMatrix(from);
  }

  /** Places the given matrices along the diagonal of a new, otherwise zero matrix. */
  public static RealMatrix blockDiagonal(RealMatrix[] from) {
    int rows = 0;
    int columns = 0;

    for (RealMatrix x : from) {
      rows += x.getRowDimension();
      columns += x.getColumnDimension();
    }

    // An empty array sums to 0×0, which this constructor rejects.
    RealMatrix to = new Array2DRowRealMatrix(rows, columns);
    // toX is the row offset and toY the column offset; for blocks 2×2 then 1×1, the second block
    // lands at (2,2) of a 3×3 result.
    int toX = 0;
    int toY = 0;

    for (int i = 0; i < from.length; i++) {
      RealMatrix block = from[i];
      int blockRows = block.getRowDimension();
      int blockColumns = block.getColumnDimension();

      for (int y = 0; y < blockRows; y++) {
        for (int x = 0; x < blockColumns; x++) {
          to.setEntry(toX + y, toY + x, block.getEntry(y, x));
        }
      }

      toX += blockRows;
      toY += blockColumns;
    }

    return to;
  }
}
