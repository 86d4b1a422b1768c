package org.ejml.alg.dense.linsol;

import org.ejml.data.CDenseMatrix64F;
import org.ejml.interfaces.linsol.LinearSolver;

/**
 * Base class for linear systems solvers.  Default implements if the most common
 * internal data structures are also provided.
 *
 */
public abstract class LinearSolverAbstract_CD64 implements LinearSolver<CDenseMatrix64F> {

	// internally stored matrix used by decomposition
	protected CDenseMatrix64F A;
	protected int numRows;
	protected int numCols;
	protected int stride;

	/**
	 * Returns the internal A matrix.
	 *
	 * @return A matrix.
	 */
	public CDenseMatrix64F getA() {
		return A;
	}

	/**
	 * Sets 'A' to a reference to the passed in matrix and caches its dimensions.
	 */
	protected void _setA(CDenseMatrix64F A) {
		// A is kept by reference, not copied, so later changes to the caller's matrix are seen
		// here.
		this.A = A;
		numRows = A.numRows;
		numCols = A.numCols;
		// Each complex element takes two doubles, real then imaginary, so a row spans twice the
		// column count; for example, 3 columns give a stride of 6.
		stride = 2*numCols;
	}

	/**
	 * <p>
	 * Solves for matrix inverse by calling solve() repeatedly.  The inverse can be used to
	 * solve for multiple rhs' more efficiently.  If that is what you are trying to do make
	 * sure that isn't being done internally.  Instead pass in an identity matrix to solve.
	 * </p>
	 *
	 * @param A_inv Where the inverse matrix is stored.  Must be correct shape.
	 */
	@Override
	public void invert( CDenseMatrix64F A_inv ) {
		// Works on the stored A, so _setA must have been called first.
		CInvertUsingSolve.invert(this, A, A_inv);
	}
}
