/*
 * Holds a mutable pair of names, a referer and a referee, and renders it as a single self-closing
 * XML element whose attributes carry the two values.
 */
package ist.palcom.hgraph;

public class ChildSiblingReference {
    private String referer;
    private String referee;
    public ChildSiblingReference(String referer, String referee){
        this.referer = referer;
        this.referee = referee;
    }
    
    public String getReferer(){
        return referer;
    }
    
    public String getReferee(){
        return referee;
    }
    
    public void setReferer(String referer){
        this.referer = referer;
    }
    
    public void setReferee(String referee){
        this.referee = referee;
    }
    
    /**
     * The tag name is the class's qualified name.
     */
    public String toXML(){
        ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
        build.append("<");
        build.append(this.getClass().getName());
        // A pair a and b renders as <ist.palcom.hgraph.ChildSiblingReference referer="a"
        // referee="b"/> followed by a newline.
        build.append(" referer=\""); build.append(referer);
        build.append("\" referee=\""); build.append(referee);
        build.append("\"/>\n");
        return build.toString();
    }
}
