<map version="0.8.1">
<node TEXT="Vital Signs">
<node TEXT="Blood Pressure">
<node TEXT="Systolic"/>
<node TEXT="Diastolic"/>
</node>
<node TEXT="Pulse"/>
<node TEXT="Temperature"/>
</node>
</map>
