#!/bin/sh
# aapt 1 reads no lStar and no <id/>
set -e
A=target/aar
mkdir -p $A target/gen target/bind
while IFS=: read g as v t; do for a in $(echo $as | tr , ' '); do
  f=$A/$a-$v.${t:=aar}
  [ -f $f ] || mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy -Dartifact=$g:$a:$v:$t -DoutputDirectory=$A
  [ -d $f.d ] || { unzip -qo $f -d $f.d; unzip -qo $f.d/classes.jar -d target/classes || unzip -qo $f -d target/classes; }
done; done < aars.txt
sed -i -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' $A/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(ls -d $A/*/res | sed 's/^/-S /') \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $A/*/AndroidManifest.xml | paste -sd: -)
javac -nowarn -d target/classes $(find target/gen -name R.java)
for l in src/main/res/layout/*.xml; do
  n=$(basename $l .xml); c=$(echo $n | sed -r 's/(^|_)(.)/\U\2/g')Binding
  awk -v c=$c -v n=$n 'BEGIN { RS = "<" } match($0, /@\+id\/[A-Za-z]+/) { id = substr($0, RSTART + 5, RLENGTH - 5)
    f = f "; val " id ": " ($1 ~ /\./ ? $1 : "android.widget." $1) " = root.requireViewById(R.id." id ")" }
    END { print "package com.sy277.app.databinding; import android.view.*; import com.sy277.app.R; class " c "(val root: View) {" \
      " companion object { fun inflate(i: LayoutInflater) = " c "(i.inflate(R.layout." n ", null)); fun bind(v: View) = " c "(v) }" f " }" }' \
    $l > target/bind/$c.kt
done
