// Stand-in for the host's poll-expression parser: an expression of OIDs, $ variables and whole
// numbers with + - * / and parentheses, turned to postfix and evaluated with the variables' values.
package com.adventnet.nms.poll;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Hashtable;
import java.util.List;

public class ExpressionParser {

	private Hashtable variables = new Hashtable();

	public boolean getIsExpression(String oid) {
		return oid != null && oid.matches(".*[-+*/()].*");
	}

	private static List<String> tokens(String expr) {
		List<String> list = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		for (char c : expr.toCharArray()) {
			if ("+-*/()".indexOf(c) >= 0 || Character.isWhitespace(c)) {
				if (cur.length() > 0) {
					list.add(cur.toString());
					cur.setLength(0);
				}
				if (!Character.isWhitespace(c)) {
					list.add(String.valueOf(c));
				}
			} else {
				cur.append(c);
			}
		}
		if (cur.length() > 0) {
			list.add(cur.toString());
		}
		return list;
	}

	private static boolean isOperator(String t) {
		return t.length() == 1 && "+-*/".contains(t);
	}

	private static boolean isVariable(String t) {
		return !isOperator(t) && !"(".equals(t) && !")".equals(t) && !t.matches("\\d+");
	}

	/** Space-separated postfix form; every variable of the expression gets a key in the variables hash. */
	public String convert_toPostFix(String expr) {
		StringBuilder out = new StringBuilder();
		Deque<String> ops = new ArrayDeque<>();
		variables = new Hashtable();
		for (String t : tokens(expr)) {
			if (isOperator(t)) {
				while (!ops.isEmpty() && isOperator(ops.peek()) && prec(ops.peek()) >= prec(t)) {
					out.append(ops.pop()).append(' ');
				}
				ops.push(t);
			} else if ("(".equals(t)) {
				ops.push(t);
			} else if (")".equals(t)) {
				while (!ops.isEmpty() && !"(".equals(ops.peek())) {
					out.append(ops.pop()).append(' ');
				}
				ops.poll();
			} else {
				if (isVariable(t)) {
					variables.put(t, "0");
				}
				out.append(t).append(' ');
			}
		}
		while (!ops.isEmpty()) {
			out.append(ops.pop()).append(' ');
		}
		return out.toString().trim();
	}

	private static int prec(String op) {
		return "*".equals(op) || "/".equals(op) ? 2 : 1;
	}

	public Hashtable getVariablesHash() {
		return variables;
	}

	public void setVariablesHash(Hashtable variables) {
		this.variables = variables;
	}

	/** The OIDs of the expression, in order of appearance ($ variables left out). */
	public String[] getOIDsFromExpression(String expr) {
		List<String> oids = new ArrayList<>();
		for (String t : tokens(expr)) {
			if (isVariable(t) && !t.startsWith("$") && !oids.contains(t)) {
				oids.add(t);
			}
		}
		return oids.toArray(new String[0]);
	}

	/** The value of the postfix expression, or null when it cannot be computed (e.g. a division by zero). */
	public BigInteger evaluateExpr(String postfix) {
		Deque<BigDecimal> stack = new ArrayDeque<>();
		try {
			for (String t : postfix.split(" ")) {
				if (isOperator(t)) {
					BigDecimal b = stack.pop(), a = stack.pop();
					switch (t) {
						case "+": stack.push(a.add(b)); break;
						case "-": stack.push(a.subtract(b)); break;
						case "*": stack.push(a.multiply(b)); break;
						default: stack.push(a.divide(b, 10, RoundingMode.HALF_UP));
					}
				} else {
					stack.push(new BigDecimal(isVariable(t) ? String.valueOf(variables.get(t)) : t));
				}
			}
			return stack.pop().toBigInteger();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
