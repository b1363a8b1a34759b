package org.daltenia.ccaddons.pbc;

import org.daltenia.jsfserver.pagebean.IPageBean;

/** Interface to be implemented by page beans where objects are shown 
 * (in list) and can be handled
 * 
 * @param <PBCLASS>
 */
public interface ICCObjectList<PBCLASS extends IPageBean> extends IPageBean, ICCInitialize {
    
    /**
     * Interface of listener for page beans implementing ICCObjectList.
     * Through this interface embedding page beans get information about the
     * embedded page beans initializing and selecting items.
     *
     * @param <PBCLASS>
     */
    public static interface ICCObjectListListener <PBCLASS extends IPageBean> {
        
        /** called whenever the component is fresh after refresh of the whole page (comes with the PB of this component at the code
         * side)
         * 
         */
        public void reactOnInitialize(PBCLASS pb);

        
        /**
         * The object is typed as Object, so listeners cast it to the item type they expect.
         */
        public void reactOnItemSelect(Object object);
        
        public void reactOnClearSelection();
    }
    
    /** defines listener
     * 
     * @param listener 
     */
    public void setListener (ICCObjectListListener<PBCLASS> listener);
    
    /** refreshes the list (after some data has been written and the overall data shall be refreshed)
     * 
     */
    public void refreshList ();
}
