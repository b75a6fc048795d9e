#!/bin/sh
# Example program under test: adds the numbers on each input line, after an optional
# "--label NAME" argument, and exits with the count of lines read.
label=""
if [ "$1" = "--label" ]; then label="$2: "; fi
count=0
while read -r line; do
    sum=0
    for n in $line; do sum=$((sum + n)); done
    echo "$label$sum"
    count=$((count + 1))
done
if [ "$count" -eq 0 ]; then echo "no input" >&2; fi
exit $count
