/*
 * Stand-in for com.twicom.qdparser.Element, the node type of the XML element library the policy
 * engine uses (not served by any package registry). Own code, only the members the project calls.
 */
package com.twicom.qdparser;

public abstract class Element {
}
