/*
 * Feeds Command objects into a list view, showing each one's trigger text and function name, and
 * lets the list be narrowed by a text query. The adapter keeps two lists. commands is the array
 * handed to the ArrayAdapter superclass and shown on screen, while allCommands is a copy taken at
 * construction that every filter run starts from. CommandFilter builds a matching subset on a
 * worker thread, then publishResults clears the shown list and refills it through the superclass.
 */
package com.lanronix.smscommandernew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

class CommandAdapter extends ArrayAdapter {
    private final Context context;
    private ArrayList<Command> commands, allCommands;
    private Filter filter;

    CommandAdapter(Context context, ArrayList<Command> commandArray) {
        // commands is the same list object given to super, so clear() and addAll() in
        // publishResults change it, and getCount and getView see the result.
        super(context, R.layout.list_item, commandArray);
        this.context = context;
        this.commands = commandArray;
        // A snapshot taken once here, used as the unfiltered source for every filter run.
        allCommands = new ArrayList<Command>(commands);
    }

    @Override
    public int getCount() {
        return commands.size();
    }

    public Command getCommandAt(int position) {
        return commands.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCommandAt(position);
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so repeated getFilter calls share one CommandFilter.
        if (filter == null)
            filter = new CommandFilter();
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CommandViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when no recycled view is supplied. A recycled row reuses the
        // holder stored in its tag, which avoids repeated findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item, parent, false);

            viewHolder = new CommandViewHolder();
            viewHolder.commandView = (TextView) view.findViewById(R.id.list_item_command);
            viewHolder.functionView = (TextView) view.findViewById(R.id.list_item_function);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CommandViewHolder) view.getTag();
        }
        viewHolder.commandView.setText(commands.get(position).getCommand());
        viewHolder.functionView.setText(commands.get(position).getFunctionName());
        return view;
    }

    class CommandFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Matching ignores case because the query and both fields are lower-cased; for
            // example, the query "LOC" matches a function name "Send location".
            String query = constraint.toString().toLowerCase();
            // An empty query restores a copy of every command.
            if (query.length() == 0) {
                ArrayList<Command> list = new ArrayList<Command>(allCommands);
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                ArrayList<Command> list = new ArrayList<Command>(allCommands);

                final ArrayList<Command> newList = new ArrayList<Command>();
                for (int i = 0, l = list.size(); i < l; ++i) {
                    Command command = list.get(i);

                    String commandString = command.getCommand().toLowerCase();
                    String functionName = command.getFunctionName().toLowerCase();

                    // A command is kept if either its trigger text or its function name contains
                    // the query.
                    if (commandString.contains(query) || functionName.contains(query)) newList.add(command);
                }
                filterResults.values = newList;
                filterResults.count = newList.size();

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            clear();
            ArrayList<Command> filteredCommands = (ArrayList<Command>) filterResults.values;
            addAll(filteredCommands);
        }
    }
}
