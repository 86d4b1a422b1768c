package org.ejml.factory;

import org.ejml.alg.dense.decompose.chol.CholeskyDecompositionInner_CD64;
import org.ejml.alg.dense.decompose.lu.LUDecompositionAlt_CD64;
import org.ejml.alg.dense.decompose.qr.QRDecompositionHouseholderColumn_CD64;
import org.ejml.data.CDenseMatrix64F;
import org.ejml.interfaces.decomposition.CholeskyDecomposition;
import org.ejml.interfaces.decomposition.DecompositionInterface;
import org.ejml.interfaces.decomposition.LUDecomposition;
import org.ejml.interfaces.decomposition.QRDecomposition;

/**
 * Picks the default complex dense decomposition for each type, hiding the implementation classes
 * from callers.
 */
public class CDecompositionFactory {
	/**
	 * Returns an interface for computing the LU decomposition of a dense matrix. Use this
	 * instead of directly calling the implementation when possible.
	 *
	 * @param numRows The number of rows the decomposition is optimized for.
	 * @param numCols The number of columns the decomposition is optimized for.
	 * @return An interface for computing the LU decomposition.
	 */
	public static LUDecomposition<CDenseMatrix64F> lu(int numRows, int numCols) {
		// The size arguments are not used; the same implementation is returned for any shape.
		return new LUDecompositionAlt_CD64();
	}

	/**
	 * Returns an interface for computing the QR decomposition of a dense matrix. Use this
	 * instead of directly calling the implementation when possible.
	 *
	 * @param numRows The number of rows the decomposition is optimized for.
	 * @param numCols The number of columns the decomposition is optimized for.
	 * @return An interface for computing the QR decomposition.
	 */
	public static QRDecomposition<CDenseMatrix64F> qr(int numRows, int numCols) {
		// The size arguments are not used here either.
		return new QRDecompositionHouseholderColumn_CD64();
	}

	/**
	 * Returns an interface for computing the Cholesky decomposition of a dense matrix. Use this
	 * instead of directly calling the implementation when possible.
	 *
	 * @param size The size of the matrix the decomposition is optimized for.
	 * @param lower If true a lower triangular matrix is returned. Otherwise
	 *              an upper triangular matrix is returned.
	 * @return An interface for computing the Cholesky decomposition.
	 */
	public static CholeskyDecomposition<CDenseMatrix64F> chol(int size, boolean lower) {
		// Only the triangle choice is passed on; size has no effect.
		return new CholeskyDecompositionInner_CD64(lower);
	}

	/**
	 * Decomposes the matrix, working on a copy of it if the decomposition
	 * modifies its input (see {@link DecompositionInterface#inputModified()}).
	 *
	 * @param alg Algorithm used for decomposition.
	 * @param M Matrix to be decomposed.
	 * @return True if it could decompose the matrix.
	 */
	public static boolean decomposeSafe( DecompositionInterface<CDenseMatrix64F> alg , CDenseMatrix64F M )
	{
		// Copies only when the algorithm overwrites its input, so the caller's M is left intact.
		// Otherwise M is decomposed directly, with no extra allocation.
		if( alg.inputModified() ) {
			M = M.copy();
		}
		// Returns false when the decomposition fails, for example on a singular or
		// non-positive-definite input.
		return alg.decompose(M);
	}
}
