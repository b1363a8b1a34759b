package org.daltenia.ccaddons.pbc;

import org.daltenia.jsfserver.pagebean.IPageBean;

/** Interface for page bean components where object details are displayed and
 * managed
 * 
 * @param <PBCLASS>
 */
public interface ICCObjectDetail<PBCLASS extends IPageBean> extends ICCInitialize {
    
    public static interface ICCObjectDetailListener <PBCLASS extends IPageBean> {
    
        /** called whenever the component is fresh after refresh of the whole page (comes with the PB of this component at the code
         * side)
         * 
         */
        public void reactOnInitialize(PBCLASS pb);

        
        /**
         * Receives the object typed as Object, so the listener casts it.
         */
        public void reactOnSave(Object o);
    }
    
    /**
     * The listener uses the same PBCLASS that reactOnInitialize receives.
     */
    public void setListener (ICCObjectDetailListener<PBCLASS> listener);
    
    public void setObject(Object o);
    
    public boolean isObjectChanged();
}
