/*
 * Stand-in for the utils plug-in's table sorter: put on a TableColumn, a click sorts the rows by
 * that column's text, the next click the other way. Each row keeps its texts, data and selection.
 */
package fr.ac6.utils.swt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SortTableItemListener extends SelectionAdapter {

	private static class Row {
		String[] texts;
		Object data;
		boolean selected;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TableColumn column = (TableColumn) e.widget;
		Table table = column.getParent();
		final int index = table.indexOf(column);
		int direction = table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;

		TableItem[] items = table.getItems();
		List<Row> rows = new ArrayList<Row>();
		for (int position = 0; position < items.length; position++) {
			Row row = new Row();
			row.texts = new String[table.getColumnCount()];
			for (int i = 0; i < row.texts.length; i++) {
				row.texts[i] = items[position].getText(i);
			}
			row.data = items[position].getData();
			row.selected = table.isSelected(position);
			rows.add(row);
		}
		Comparator<Row> byColumn = Comparator.comparing(row -> row.texts[index]);
		Collections.sort(rows, direction == SWT.UP ? byColumn : byColumn.reversed());

		table.deselectAll();
		for (int i = 0; i < items.length; i++) {
			Row row = rows.get(i);
			items[i].setText(row.texts);
			items[i].setData(row.data);
			if (row.selected) {
				table.select(i);
			}
		}
		table.setSortColumn(column);
		table.setSortDirection(direction);
	}
}
