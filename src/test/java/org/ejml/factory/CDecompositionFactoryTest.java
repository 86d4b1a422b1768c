/*
 * Checks EJML's complex decompositions and solvers on a 3×3 Hermitian positive definite matrix.
 * LU, QR and Cholesky from CDecompositionFactory must each rebuild the input within TOL, and a
 * matrix that is not positive definite must fail Cholesky. decomposeSafe must leave its input
 * unchanged even when the decomposition works in place. The inherited invert of
 * LinearSolverAbstract_CD64 is tested through a small solver that hands its work to an LU solver.
 */
package org.ejml.factory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.ejml.alg.dense.decompose.lu.LUDecompositionAlt_CD64;
import org.ejml.alg.dense.linsol.LinearSolverAbstract_CD64;
import org.ejml.alg.dense.linsol.lu.LinearSolverLu_CD64;
import org.ejml.data.CDenseMatrix64F;
import org.ejml.interfaces.decomposition.CholeskyDecomposition;
import org.ejml.interfaces.decomposition.DecompositionInterface;
import org.ejml.interfaces.decomposition.LUDecomposition;
import org.ejml.interfaces.decomposition.QRDecomposition;
import org.ejml.ops.CCommonOps;
import org.ejml.ops.CMatrixFeatures;
import org.junit.Test;

public class CDecompositionFactoryTest {

    private static final double TOL = 1e-9;

    /** A Hermitian positive definite matrix, row major, real and imaginary parts interleaved. */
    private static CDenseMatrix64F hermitian() {
        // The entries are 4, 1+i and -i; then 1-i, 5 and 2; then i, 2 and 6. Each is the conjugate
        // of its mirror, so the matrix is Hermitian. Each diagonal entry is larger than the rest
        // of its row (4 > 1.41 + 1, 5 > 1.41 + 2, 6 > 1 + 2), which makes it positive definite.
        return new CDenseMatrix64F(3, 3, true,
                4, 0, 1, 1, 0, -1,
                1, -1, 5, 0, 2, 0,
                0, 1, 2, 0, 6, 0);
    }

    private static CDenseMatrix64F mult(CDenseMatrix64F a, CDenseMatrix64F b) {
        // The output is sized a.numRows × b.numCols, as CCommonOps.mult needs.
        CDenseMatrix64F c = new CDenseMatrix64F(a.numRows, b.numCols);
        CCommonOps.mult(a, b, c);
        return c;
    }

    @Test
    public void luQrAndCholeskyRebuildTheMatrix() {
        CDenseMatrix64F a = hermitian();

        LUDecomposition<CDenseMatrix64F> lu = CDecompositionFactory.lu(3, 3);
        assertTrue(CDecompositionFactory.decomposeSafe(lu, a));
        // With row pivoting, the check is P·A = L·U, where P is the pivot matrix.
        CDenseMatrix64F pa = mult(lu.getPivot(null), a);
        assertTrue(CMatrixFeatures.isEquals(pa, mult(lu.getLower(null), lu.getUpper(null)), TOL));

        QRDecomposition<CDenseMatrix64F> qr = CDecompositionFactory.qr(3, 3);
        assertTrue(CDecompositionFactory.decomposeSafe(qr, a));
        // With compact false, the full 3×3 Q and R are returned, so Q·R has the shape of A.
        assertTrue(CMatrixFeatures.isEquals(a, mult(qr.getQ(null, false), qr.getR(null, false)), TOL));

        // true asks for the lower factor, so getT gives L and A = L·Lᴴ.
        CholeskyDecomposition<CDenseMatrix64F> chol = CDecompositionFactory.chol(3, true);
        assertTrue(CDecompositionFactory.decomposeSafe(chol, a));
        CDenseMatrix64F l = chol.getT(null);
        CDenseMatrix64F lh = CCommonOps.transposeConjugate(l, null);
        assertTrue(CMatrixFeatures.isEquals(a, mult(l, lh), TOL));

        // A matrix that is not positive definite has no Cholesky decomposition.
        CDenseMatrix64F negative = new CDenseMatrix64F(2, 2, true, -1, 0, 0, 0, 0, 0, -1, 0);
        assertFalse(CDecompositionFactory.decomposeSafe(CDecompositionFactory.chol(2, true), negative));
    }

    @Test
    public void decomposeSafeLeavesTheInputUnchanged() {
        CDenseMatrix64F a = hermitian();
        CDenseMatrix64F original = a.copy();
        // Cholesky works in place, so decomposeSafe has to hand it a copy.
        DecompositionInterface<CDenseMatrix64F> chol = CDecompositionFactory.chol(3, true);
        // Cholesky reports that it writes into its input, which is why decomposeSafe must work on
        // a copy.
        assertTrue(chol.inputModified());

        assertTrue(CDecompositionFactory.decomposeSafe(chol, a));
        // A tolerance of 0 demands that every entry is unchanged exactly.
        assertTrue(CMatrixFeatures.isIdentical(original, a, 0));
    }

    @Test
    public void invertSolvesForTheIdentity() {
        CDenseMatrix64F a = hermitian();
        LuSolver solver = new LuSolver();
        assertTrue(solver.setA(a));

        CDenseMatrix64F inverse = new CDenseMatrix64F(3, 3);
        solver.invert(inverse);
        // A times the computed inverse must give the identity within TOL.
        assertTrue(CMatrixFeatures.isIdentity(mult(a, inverse), TOL));
    }

    /** A solver that keeps the inherited invert and solves through an LU decomposition. */
    private static class LuSolver extends LinearSolverAbstract_CD64 {

        private final LinearSolverLu_CD64 lu = new LinearSolverLu_CD64(new LUDecompositionAlt_CD64());

        @Override
        public boolean setA(CDenseMatrix64F A) {
            // _setA stores A in the abstract base, where the inherited invert reads its size. The
            // LU solver then does the factoring.
            _setA(A);
            return lu.setA(A);
        }

        @Override
        public double quality() {
            return lu.quality();
        }

        @Override
        public void solve(CDenseMatrix64F B, CDenseMatrix64F X) {
            lu.solve(B, X);
        }

        /**
         * The LU solver's answers are passed on, so callers know whether A or B will be
         * overwritten and can copy them first.
         */
        @Override
        public boolean modifiesA() {
            return lu.modifiesA();
        }

        @Override
        public boolean modifiesB() {
            return lu.modifiesB();
        }

        @Override
        public DecompositionInterface getDecomposition() {
            return lu.getDecomposition();
        }
    }
}
