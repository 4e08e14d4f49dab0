package ist.palcom.base;

/**
  * This is the representation of the absence of any other information
  * in Java.  It is equivalent to Smalltalk's nil.  Watch out!  This
  * is a class, not a variable, as in smalltalk.  To get the representation,
  * allocate it! (as in "new Nil()")
  */
public class Nil 
{
}
