/*
 * Groups child objects of type u into one set that forwards most calls to each child and runs them
 * either all at once or one after another. Children live in nz in insertion order: ad picks the
 * mode, and g adds a child and points its mY back at this set. When bF runs, bL attaches one
 * shared listener of type a to every child and sets nB to the child count. That listener calls
 * start() on the first e callback from any child and end() once every child has called its a. In
 * mode 1, each child's bF is only called from its predecessor's a callback.
 */
package android.support.transition;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class y extends u
{
    /**
     * Children that have not yet called back through the shared listener's a. bL resets it to the
     * child count and the listener counts it down to zero.
     */
    private int nB;
    /**
     * Children in insertion order; in mode 1 this is also the order they run in.
     */
    private ArrayList<u> nz;
    /**
     * True for mode 0, where bF calls every child's bF in one loop; false for mode 1, where
     * children are chained.
     */
    private boolean nA;
    /**
     * Set by the shared listener so start() runs once per run, even when several children call e.
     */
    private boolean mStarted;
    
    /**
     * These bridge overrides delegate to the methods that return y, so chained calls on a set keep
     * the set's type.
     */
    @Override
    public u D(final View view) {
        return this.H(view);
    }
    
    @Override
    public u E(final View view) {
        return this.I(view);
    }
    
    @Override
    public u a(final long n) {
        return this.c(n);
    }
    
    @Override
    public u a(final TimeInterpolator timeInterpolator) {
        return this.b(timeInterpolator);
    }
    
    @Override
    public u a(final u.c c) {
        return this.c(c);
    }
    
    @Override
    public u b(final long n) {
        return this.d(n);
    }
    
    @Override
    public u b(final u.c c) {
        return this.d(c);
    }
    
    @Override
    public Object clone() {
        return this.bH();
    }
    
    public y() {
        this.nz = new ArrayList<u>();
        this.nA = true;
        this.mStarted = false;
    }
    
    /**
     * Accepts only 0 and 1; any other value throws, so nA always selects one of the two branches
     * in bF.
     */
    public y ad(final int i) {
        switch (i) {
            case 0: {
                this.nA = true;
                break;
            }
            case 1: {
                this.nA = false;
                break;
            }
            default: {
                throw new AndroidRuntimeException("Invalid parameter for TransitionSet ordering: " + i);
            }
        }
    return this;
    }
    
    /**
     * If mJ already holds a non-negative value, the new child gets that same value through
     * a(long), so children added after c(long) still match the set.
     */
    public y g(final u u) {
        this.nz.add(u);
        u.mY = this;
        if (this.mJ >= 0L) {
            u.a(this.mJ);
        }
        return this;
    }
    
    public int getTransitionCount() {
        return this.nz.size();
    }
    
    /**
     * Out-of-range indexes, including negative ones, give null instead of throwing.
     */
    public u ae(final int n) {
        if (n < 0 || n >= this.nz.size()) {
            return null;
        }
        return this.nz.get(n);
    }
    
    /**
     * Children get n only when mJ is non-negative after super.a(n) has run; otherwise each child
     * keeps what it had.
     */
    public y c(final long n) {
        super.a(n);
        if (this.mJ >= 0L) {
            for (int size = this.nz.size(), i = 0; i < size; ++i) {
                this.nz.get(i).a(n);
            }
        }
        return this;
    }
    
    public y d(final long n) {
        return (y)super.b(n);
    }
    
    public y b(final TimeInterpolator timeInterpolator) {
        return (y)super.a(timeInterpolator);
    }
    
    public y H(final View view) {
        for (int i = 0; i < this.nz.size(); ++i) {
            this.nz.get(i).D(view);
        }
        return (y)super.D(view);
    }
    
    public y c(final u.c c) {
        return (y)super.a(c);
    }
    
    public y I(final View view) {
        for (int i = 0; i < this.nz.size(); ++i) {
            this.nz.get(i).E(view);
        }
        return (y)super.E(view);
    }
    
    public y d(final u.c c) {
        return (y)super.b(c);
    }
    
    /**
     * Runs at the start of every non-empty bF, so each run counts down from the full child count.
     * A new listener is built each time, and each child drops it after its a callback.
     */
    private void bL() {
        final a listener = new a(this);
        final Iterator<u> iterator = this.nz.iterator();
        while (iterator.hasNext()) {
            iterator.next().a(listener);
        }
        this.nB = this.nz.size();
    }
    
    @Override
    protected void a(final ViewGroup viewGroup, final ab ab, final ab ab2, final ArrayList<aa> list, final ArrayList<aa> list2) {
        // Example: a set value of 100 and a child value of 50 give the child 150, and a child with
        // 0 gets 100. In mode 1 only child 0 is shifted, because later children wait for their
        // predecessor's a callback.
        final long startDelay = this.getStartDelay();
        for (int size = this.nz.size(), i = 0; i < size; ++i) {
            final u u = this.nz.get(i);
            if (startDelay > 0L && (this.nA || i == 0)) {
                final long startDelay2 = u.getStartDelay();
                if (startDelay2 > 0L) {
                    u.b(startDelay2 + startDelay);
                }
                else {
                    u.b(startDelay);
                }
            }
            u.a(viewGroup, ab, ab2, list, list2);
        }
    }
    
    @Override
    protected void bF() {
        // With no children the set calls start() and end() straight away, so listeners on the set
        // still see a complete run.
        if (this.nz.isEmpty()) {
            this.start();
            this.end();
        }
        else {
            this.bL();
            // Each link fires once: when child i-1 calls a, child i gets bF and the link removes
            // itself from child i-1, so re-running the set adds fresh links instead of stacking
            // old ones.
            if (!this.nA) {
                for (int i = 1; i < this.nz.size(); ++i) {
                    final u u = this.nz.get(i - 1);
                    final u u2 = this.nz.get(i);
                    u.a(new v() {
                        @Override
                        public void a(final u u) {
                            u2.bF();
                            u.b(this);
                        }
                    });
                }
                // Starting only the first child is enough, because the links above start the rest
                // in order.
                final u element = this.nz.get(0);
                if (element != null) {
                    element.bF();
                }
            }
            else {
                // In mode 0, every child's bF is called in list order without waiting for any
                // child to finish.
                final Iterator<u> iterator = this.nz.iterator();
                while (iterator.hasNext()) {
                    iterator.next().bF();
                }
            }
        }
    }
    
    @Override
    public void a(final aa aa) {
        // Only children whose own C accepts the view are handled, and each one is recorded in
        // aa.nF afterwards. Nothing happens when the set's own C rejects the view.
        if (this.C(aa.view)) {
            final Iterator<u> iterator = this.nz.iterator();
            while (iterator.hasNext()) {
                final u u = iterator.next();
                if (!u.C(aa.view)) {
                    continue;
                }
                u.a(aa);
                aa.nF.add(u);
            }
        }
    }
    
    @Override
    public void b(final aa aa) {
        if (this.C(aa.view)) {
            final Iterator<u> iterator = this.nz.iterator();
            while (iterator.hasNext()) {
                final u u = iterator.next();
                if (!u.C(aa.view)) {
                    continue;
                }
                u.b(aa);
                aa.nF.add(u);
            }
        }
    }
    
    @Override
    void d(final aa aa) {
        // d, F, G and a(u.b) all run the set's own version first, then forward the same argument
        // to every child.
        super.d(aa);
        for (int size = this.nz.size(), i = 0; i < size; ++i) {
            this.nz.get(i).d(aa);
        }
    }
    
    @Override
    public void F(final View view) {
        super.F(view);
        for (int size = this.nz.size(), i = 0; i < size; ++i) {
            this.nz.get(i).F(view);
        }
    }
    
    @Override
    public void G(final View view) {
        super.G(view);
        for (int size = this.nz.size(), i = 0; i < size; ++i) {
            this.nz.get(i).G(view);
        }
    }
    
    @Override
    public void a(final u.b b) {
        super.a(b);
        for (int size = this.nz.size(), i = 0; i < size; ++i) {
            this.nz.get(i).a(b);
        }
    }
    
    @Override
    String toString(final String str) {
        // Each level adds two spaces, so nested sets print as an indented tree.
        String s = super.toString(str);
        for (int i = 0; i < this.nz.size(); ++i) {
            s = s + "\n" + this.nz.get(i).toString(str + "  ");
        }
        return s;
    }
    
    @Override
    public u bH() {
        final y y = (y)super.bH();
        // A fresh list is assigned, so the copy holds only the copies added below and g never
        // touches the original's list. Because they go through g, the copies point mY at the new
        // set and get its mJ.
        y.nz = new ArrayList<u>();
        for (int size = this.nz.size(), i = 0; i < size; ++i) {
            y.g(this.nz.get(i).bH());
        }
        return y;
    }
    
    /**
     * Shared counting listener created by bL; nE is the set it reports to.
     */
    static class a extends v
    {
        y nE;
        
        a(final y nE) {
            this.nE = nE;
        }
        
        @Override
        public void e(final u u) {
            if (!this.nE.mStarted) {
                this.nE.start();
                this.nE.mStarted = true;
            }
        }
        
        @Override
        public void a(final u u) {
            // When the count reaches zero, the started flag is cleared before end(), so a later
            // run can call start() again. The listener then removes itself from the child that
            // called.
            y b = this.nE;
            --b.nB;
            if (this.nE.nB == 0) {
                this.nE.mStarted = false;
                this.nE.end();
            }
            u.b(this);
        }
    }
}
