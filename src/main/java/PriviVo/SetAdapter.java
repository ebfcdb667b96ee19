package PriviVo;

import java.util.Set;

/**
 * SetAdapter class.
 *
 * A Set of OUT_T built on a delegated Set.
 */

abstract class SetAdapter<OUT_T, IN_T>
    extends DelegatingSet<OUT_T, IN_T>
    implements Set<OUT_T>
{
    /**
     *  Constructor for the SetAdapter object
     */
    public SetAdapter(Set eventSet, boolean readOnly)
    {
        // Both arguments pass straight to DelegatingSet; this class adds no state.
        super(eventSet, readOnly);
    }
}
