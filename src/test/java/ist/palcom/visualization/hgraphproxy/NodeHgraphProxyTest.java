package ist.palcom.visualization.hgraphproxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NodeHgraphProxyTest {

	/** A node without children keeps its node width when unfolded, and so does its parent. */
	@Test
	public void unfoldingALeafLeavesTheSubgraphWidths() {
		NodeHgraphProxy parent = new NodeHgraphProxy();
		NodeHgraphProxy leaf = new NodeHgraphProxy();
		leaf.setNodeName("leaf", null);
		parent.addNodeChild(leaf, null);
		leaf.unfoldChildren();
		assertEquals(leaf.getNodeWidth(), leaf.getSubgraphWidth());
		assertEquals(parent.getNodeWidth(), parent.getSubgraphWidth());
	}
}
