/*
 * Names a parameter within a command and resolves that name in two ways. At run time it resolves
 * against a CommandEvent, whose command supplies the parameter item and its byte data. Statically
 * it resolves through the enclosing CommandInfo obtained from the parent, whose lookupParam yields
 * the ParamInfo used by isDeclared and actualType. The name is the only state and is read from and
 * written to the "name" attribute of a "ParamUse" element. Each attribute query sets a guard while
 * it runs and throws on re-entry, and flushCache and clone reset these guards.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A use of a parameter.
 * @node ParamUse : Use ::= <name>;
 */

public class ParamUse extends Use    implements Cloneable {
  
  
  
  public void flushCache() {
    super.flushCache();  
    declEnvVisited = new HashSet(4);
    isDeclaredVisited = false;
    actualTypeVisited = false;
    declVisited = false;
    useNameVisited = false;
    assemblyLabelVisited = false;
    ciVisited = false;
  }
  /**
   * Each clone gets its own empty env set, so its guards are not shared with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    ParamUse node = (ParamUse) super.clone();
    node.declEnvVisited = new HashSet(4);
    node.isDeclaredVisited = false;
    node.actualTypeVisited = false;
    node.declVisited = false;
    node.useNameVisited = false;
    node.assemblyLabelVisited = false;
    node.ciVisited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          ParamUse node = (ParamUse) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ParamUse res = (ParamUse) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Determine the current value of this parameter.
   *
   * @see Use
   * @return the value of this parameter
   */
  public byte[] getValue(CommandEvent env) {
      return env.getCommand().getParam(this.getName()).getData();
  }
  
  public String getTagName()
  {
  	return "ParamUse";
  }
  
  /**
   * Writes a "ParamUse" element whose only attribute is the name, which is the form
   * initializeFromElement reads back.
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException
  {
  	serializer.startTag(null, getTagName());
  	serializer.attribute(null, "name", getName());
    serializer.endTag(null, getTagName());
  }
  
  public void initializeFromElement(XmlPullParser parser)
  {
  	setName(parser.getAttributeValue(null, "name"));
  }
  
  public ParamUse() {
    super();

  }
  public ParamUse(String name) {
    super();

    setName(name);

  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_name;
  public void setName(String value) {
    this.tokenString_name = value;
  }
  public String getName() {
    return tokenString_name;
  }
  /**
   * Keyed by the event, so only a nested getDecl call for the same CommandEvent counts as
   * circular.
   */
  protected Set declEnvVisited = new HashSet(4);
  /* The parameter declaration of this parameter */
  public Param getDecl(CommandEvent env) {
    Object _parameters = env;
    if(declEnvVisited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    declEnvVisited.add(_parameters);
    Param value = computeDecl(env);
    declEnvVisited.remove(_parameters);
    return value;
  }
  /**
   * The item found under this name is cast to Param, so an item of another kind raises
   * ClassCastException.
   */
  private Param computeDecl(CommandEvent env) {
        return (Param)env.getCommand().findItem(this.getName());
    }
  protected boolean isDeclaredVisited = false;
  /* Is this a declared parameter/identifier? */
  public boolean isDeclared() {
    if(isDeclaredVisited)
      throw new RuntimeException("Circular definition of attr: isDeclared in class: ");
    isDeclaredVisited = true;
    boolean value = computeIsDeclared();
    isDeclaredVisited = false;
    return value;
  }
  /**
   * Uses the static, event-free getDecl, so the answer depends on the enclosing CommandInfo and
   * not on any run-time command.
   */
  private boolean computeIsDeclared() {
        return this.getDecl() != null;
    }
  protected boolean actualTypeVisited = false;
  /* A type name or "unknown" */
  public String actualType() {
    if(actualTypeVisited)
      throw new RuntimeException("Circular definition of attr: actualType in class: ");
    actualTypeVisited = true;
    String value = computeActualType();
    actualTypeVisited = false;
    return value;
  }
  /**
   * Falls back to "unknown" when no declaration is found, for example when there is no enclosing
   * CommandInfo or no parameter with this name.
   */
  private String computeActualType() {
        ParamInfo pi = getDecl();
        if(pi != null) {
            return pi.getType();
        }
        return "unknown"; //$NON-NLS-1$
    }
  protected boolean declVisited = false;
  /* The node which defines this parameter */
  public ParamInfo getDecl() {
    if(declVisited)
      throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    declVisited = true;
    ParamInfo value = computeDecl();
    declVisited = false;
    return value;
  }
  /**
   * With no enclosing CommandInfo the result is null rather than an error; otherwise the
   * CommandInfo's lookupParam matches by name.
   */
  private ParamInfo computeDecl() {
        if(ci() != null) {
            return ci().lookupParam(this.getName());
        }
        return null;
    }
  protected boolean useNameVisited = false;
  public String getUseName() {
    if(useNameVisited)
      throw new RuntimeException("Circular definition of attr: getUseName in class: ");
    useNameVisited = true;
    String value = computeUseName();
    useNameVisited = false;
    return value;
  }
  private String computeUseName() {
        return this.getName();
    }
  protected boolean assemblyLabelVisited = false;
  public String getAssemblyLabel() {
    if(assemblyLabelVisited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    assemblyLabelVisited = true;
    String value = computeAssemblyLabel();
    assemblyLabelVisited = false;
    return value;
  }
  /**
   * Prefixes the name, so "x" gives "thisevent.x".
   */
  private String computeAssemblyLabel() {
        return "thisevent." + this.getName();
    }
  protected boolean ciVisited = false;
  /* Get the CommandInfo enclosing this node */
  public CommandInfo ci() {
    if(ciVisited)
      throw new RuntimeException("Circular definition of attr: ci in class: ");
    ciVisited = true;
    CommandInfo value = getParent().Define_CommandInfo_ci(this, null);
    ciVisited = false;
    return value;
  }
}
